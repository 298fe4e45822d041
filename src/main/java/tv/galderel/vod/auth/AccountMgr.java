package tv.galderel.vod.auth;

import android.util.Log;

import java.util.ArrayList;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodApiClient;
import tv.galderel.vod.data.models.api.ApiResponse;
import tv.galderel.vod.data.models.api.Asset;

/**
 * The logged-in user's account calls: each wraps one API call, keeps its result in DataStore and
 * tells the caller whether it succeeded.
 */
public class AccountMgr {

    private static final String TAG = AccountMgr.class.getSimpleName();
    private static final AccountMgr instance = new AccountMgr();

    public interface OnTaskCompleted {
        void onTaskCompleted(boolean success);
    }

    public static AccountMgr getInstance() {
        return instance;
    }

    /**
     * Runs the call off the main thread; on the main thread its result goes to onResult (if given),
     * then the listener (if given) hears true. A failed call is logged and heard as false.
     */
    private <T> void call(Observable<ApiResponse<T>> request, final Action1<T> onResult, final OnTaskCompleted listener) {
        request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResponse<T>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Account call failed", e);
                        if (listener != null)
                            listener.onTaskCompleted(false);
                    }

                    @Override
                    public void onNext(ApiResponse<T> response) {
                        if (onResult != null)
                            onResult.call(response.result);
                        if (listener != null)
                            listener.onTaskCompleted(true);
                    }
                });
    }

    /** Loads the user's containers of those slugs ("favorites", "playlists") into DataStore, one after the other. */
    public void loadCollections(ArrayList<String> slugs, OnTaskCompleted listener) {
        loadCollection(slugs, 0, listener);
    }

    private void loadCollection(final ArrayList<String> slugs, final int index, final OnTaskCompleted listener) {
        if (index == slugs.size()) {
            listener.onTaskCompleted(true);
            return;
        }
        final String slug = slugs.get(index);
        call(DeodApiClient.getApi().getContainerAssets(slug), new Action1<ArrayList<Asset>>() {
            @Override
            public void call(ArrayList<Asset> assets) {
                keepContainer(slug, assets);
                loadCollection(slugs, index + 1, listener);
            }
        }, new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(boolean success) {
                if (!success)
                    listener.onTaskCompleted(false);
            }
        });
    }

    /** Adds the asset to the user's container of that slug. */
    public void addToList(final String slug, int assetId, OnTaskCompleted listener) {
        call(DeodApiClient.getApi().addAssetToContainer(slug, assetId), new Action1<ArrayList<Asset>>() {
            @Override
            public void call(ArrayList<Asset> assets) {
                keepContainer(slug, assets);
            }
        }, listener);
    }

    /** Creates a playlist with that title (and those assets, if any). */
    public void createPlaylist(String title, ArrayList<Integer> childIds, OnTaskCompleted listener) {
        call(DeodApiClient.getApi().createPlaylist(title, childIds), new Action1<ArrayList<Asset>>() {
            @Override
            public void call(ArrayList<Asset> playlists) {
                DataStore.getInstance().setMyPlaylists(playlists);
            }
        }, listener);
    }

    public void addToPlaylist(int playlistId, int assetId, OnTaskCompleted listener) {
        call(DeodApiClient.getApi().addPlaylistChild(playlistId, assetId), null, listener);
    }

    private static void keepContainer(String slug, ArrayList<Asset> assets) {
        if ("favorites".equals(slug))
            DataStore.getInstance().setFavouriteAssets(assets);
        else if ("playlists".equals(slug))
            DataStore.getInstance().setMyPlaylists(assets);
    }
}
