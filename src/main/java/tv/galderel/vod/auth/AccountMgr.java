package tv.galderel.vod.auth;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import tv.galderel.vod.R;
import tv.galderel.vod.components.rvOperatorData.OperatorDataAdapter;
import tv.galderel.vod.components.rvPaymentHistory.PaymentHistoryAdapter;
import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.DeodApiClient;
import tv.galderel.vod.data.DeodApiInterface;
import tv.galderel.vod.data.models.api.ApiResponse;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.Avatar;
import tv.galderel.vod.data.models.api.Device;
import tv.galderel.vod.data.models.api.OperatorResult;
import tv.galderel.vod.data.models.api.ParentalControl;
import tv.galderel.vod.data.models.api.Profile;
import tv.galderel.vod.data.models.api.SubProfile;
import tv.galderel.vod.data.models.api.Subscription;
import tv.galderel.vod.data.models.api.Transaction;
import tv.galderel.vod.fragments.ScreenMgr;
import tv.galderel.vod.uiconfig.DisplayMgr;
import tv.galderel.vod.utilities.Helper;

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
     * Runs the call off the main thread; on the main thread it ends the screen's busy state, its result
     * goes to onResult (if given), then the listener (if given) hears true. A failed call is logged, its
     * message shown (closing it ends the busy state) and heard as false.
     */
    private <T> void call(Observable<ApiResponse<T>> request, final Action1<T> onResult, final OnTaskCompleted listener) {
        DeodApiClient.call(request, new Action1<T>() {
            @Override
            public void call(T result) {
                ScreenMgr.getInstance().hideLoading();
                if (onResult != null)
                    onResult.call(result);
                if (listener != null)
                    listener.onTaskCompleted(true);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                Log.e(TAG, "Account call failed", e);
                if (listener != null)
                    listener.onTaskCompleted(false);
            }
        });
    }

    // My account: profile, password, devices, sub-profiles and parental control, packages, operator data, payments.

    /** The number of transactions a page of the payment history loads. */
    private static final int TRANSACTIONS_PAGE_SIZE = 10;

    /**
     * Shows the screen of that type once what it shows is loaded into DataStore: the profile, the
     * devices, the sub-profiles, the selected sub-profile's parental control, the avatars, the
     * subscriptions, the operator data or the first page of transactions. Other screens open at once.
     */
    public void loadScreen(final ScreenMgr.Type type) {
        final DataStore dataStore = DataStore.getInstance();
        final DeodApiInterface api = DeodApiClient.getApi();
        final OnTaskCompleted show = new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(boolean success) {
                if (success)
                    ScreenMgr.getInstance().showScreen(type, null, false);
            }
        };
        switch (type) {
            case MY_ACC_EDIT_PROFILE:
                call(api.getProfile(), new Action1<Profile>() {
                    @Override
                    public void call(Profile profile) {
                        dataStore.setProfile(profile);
                    }
                }, show);
                break;
            case MY_ACC_DEVICES:
                call(api.getDevices(), new Action1<ArrayList<Device>>() {
                    @Override
                    public void call(ArrayList<Device> devices) {
                        dataStore.setDevices(devices);
                    }
                }, show);
                break;
            case MY_ACC_SUBPROFILES:
                call(api.getSubProfiles(), new Action1<ArrayList<SubProfile>>() {
                    @Override
                    public void call(ArrayList<SubProfile> subProfiles) {
                        dataStore.setSubProfiles(subProfiles);
                    }
                }, show);
                break;
            case MY_ACC_PARENTAL_CONTROL:
                call(api.getParentalControl(dataStore.getSelectedSubProfile().id), new Action1<ParentalControl>() {
                    @Override
                    public void call(ParentalControl parentalControl) {
                        dataStore.setParentalControl(parentalControl);
                    }
                }, show);
                break;
            case MY_ACC_AVATAR_SELECT:
                call(api.getAvatars(), new Action1<ArrayList<Avatar>>() {
                    @Override
                    public void call(ArrayList<Avatar> avatars) {
                        dataStore.setAvatars(avatars);
                    }
                }, show);
                break;
            case MY_ACC_ACTIVE_PACKAGES:
                call(api.getSubscriptions(), new Action1<ArrayList<Subscription>>() {
                    @Override
                    public void call(ArrayList<Subscription> subscriptions) {
                        dataStore.setSubscriptions(subscriptions);
                    }
                }, show);
                break;
            case MY_ACC_OPERATOR_DATA:
                call(api.getOperatorDataPackages(), new Action1<OperatorResult>() {
                    @Override
                    public void call(OperatorResult operators) {
                        dataStore.setOperators(operators);
                    }
                }, show);
                break;
            case MY_ACC_PAYMENT_HISTORY:
                loadTransactions(0, show);
                break;
            case MY_ACC_LIBRARY:
            case MY_ACC_RECORDINGS:
            case MY_ACC_PLAYLIST:
            case MY_ACC_RENTED_OWNED:
                loadLibrary(type, show);
                break;
            default:
                ScreenMgr.getInstance().showScreen(type, null, false);
        }
    }

    /** Loads the avatars and opens the avatar choice. */
    public void loadAvatars() {
        loadScreen(ScreenMgr.Type.MY_ACC_AVATAR_SELECT);
    }

    /**
     * Loads a page of the account's transactions from skip on, with the number the server holds: the
     * first page replaces the transactions in DataStore, a later one is added to them.
     */
    public void loadTransactions(final int skip, OnTaskCompleted listener) {
        callWithMetaData(DeodApiClient.getApi().getTransactions(TRANSACTIONS_PAGE_SIZE, skip),
                new Action1<ApiResponse<ArrayList<Transaction>>>() {
                    @Override
                    public void call(ApiResponse<ArrayList<Transaction>> response) {
                        if (skip == 0)
                            DataStore.getInstance().setTransactions(response.result, response.metaData.total);
                        else
                            DataStore.getInstance().getTransactions().addAll(response.result);
                    }
                }, listener);
    }

    public void updateProfile(View view, String username, String email, String mobile, OnTaskCompleted listener) {
        call(DeodApiClient.getApi().updateProfile(username, email, mobile), new Action1<Profile>() {
            @Override
            public void call(Profile profile) {
                DataStore.getInstance().setProfile(profile);
            }
        }, listener);
    }

    public void changePassword(String oldPassword, String newPassword, String confirmNewPassword, OnTaskCompleted listener) {
        call(DeodApiClient.getApi().changePassword(oldPassword, newPassword, confirmNewPassword), null, listener);
    }

    public void updateDevice(Device device, OnTaskCompleted listener) {
        call(DeodApiClient.getApi().renameDevice(device.id, device.name), null, listener);
    }

    /** Checks the account's password with the server; once accepted it is kept for the sub-profile calls that ask for it. */
    public void validatePassword(final String password, OnTaskCompleted listener) {
        call(DeodApiClient.getApi().validatePassword(password), new Action1<String>() {
            @Override
            public void call(String message) {
                DataStore.getInstance().setValidatedPassword(password);
            }
        }, listener);
    }

    public void createSubProfile(SubProfile subProfile, String validatePassword, OnTaskCompleted listener) {
        call(DeodApiClient.getApi().createSubProfile(subProfile.profileName, subProfile.name, subProfile.surname,
                subProfile.email, subProfile.mobile, subProfile.avatarPath, validatePassword), new Action1<SubProfile>() {
            @Override
            public void call(SubProfile created) {
                DataStore.getInstance().addSubProfile(created);
            }
        }, listener);
    }

    public void updateSubProfile(SubProfile subProfile, OnTaskCompleted listener) {
        call(DeodApiClient.getApi().updateSubProfile(subProfile.id, subProfile.profileName, subProfile.name,
                subProfile.surname, subProfile.email, subProfile.mobile, subProfile.avatarPath), null, listener);
    }

    /** Saves the sub-profile's parental control; the saved settings become DataStore's. */
    public void updateParentalControl(SubProfile subProfile, boolean parentalControl, boolean filterEnabled, String parentalPin,
                                      Integer parentalRatingId, String validatePassword, OnTaskCompleted listener) {
        call(DeodApiClient.getApi().updateParentalControl(subProfile.id, parentalControl, filterEnabled, parentalPin,
                parentalRatingId, validatePassword), new Action1<ParentalControl>() {
            @Override
            public void call(ParentalControl saved) {
                DataStore.getInstance().setParentalControl(saved);
            }
        }, listener);
    }

    public void showOperatorData(Activity activity, LinearLayout container, OperatorDataAdapter adapter) {
        showList(activity, container, adapter);
    }

    public void showPaymentHistory(Activity activity, LinearLayout container, PaymentHistoryAdapter adapter) {
        showList(activity, container, adapter);
    }

    /** Adds a list of the adapter's rows to the container. */
    private void showList(Activity activity, LinearLayout container, RecyclerView.Adapter<?> adapter) {
        final RecyclerView list = (RecyclerView) LayoutInflater.from(activity).inflate(R.layout.tmpl_rv_common, container, false);
        list.setLayoutManager(new LinearLayoutManager(activity));
        Helper.setupRecyclerView(activity, list);
        list.setAdapter(adapter);
        container.addView(list);
    }

    // Favourites and playlists.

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

    // My library: playlists and favourites, recordings, the playlist and the rented and owned titles.

    /**
     * Loads what a library screen shows into DataStore: the playlists and the favourites, the recordings
     * with their quota (the metaData), or the first page of the playlist or of the rented and owned
     * titles with the number the server holds.
     */
    private void loadLibrary(ScreenMgr.Type type, OnTaskCompleted listener) {
        final DataStore dataStore = DataStore.getInstance();
        final DeodApiInterface api = DeodApiClient.getApi();
        final int pageSize = DisplayMgr.getInstance().getPageSize();
        switch (type) {
            case MY_ACC_LIBRARY:
                loadCollections(new ArrayList<>(Arrays.asList("playlists", "favorites")), listener);
                break;
            case MY_ACC_RECORDINGS:
                callWithMetaData(api.getRecordings(), new Action1<ApiResponse<ArrayList<Asset>>>() {
                    @Override
                    public void call(ApiResponse<ArrayList<Asset>> response) {
                        dataStore.setRecordings(response.result);
                        dataStore.setMetaData(response.metaData);
                    }
                }, listener);
                break;
            case MY_ACC_PLAYLIST:
                callWithMetaData(api.getPlaylist(pageSize, 0), new Action1<ApiResponse<ArrayList<Asset>>>() {
                    @Override
                    public void call(ApiResponse<ArrayList<Asset>> response) {
                        dataStore.setPagedAssets(response.result, response.metaData.total);
                    }
                }, listener);
                break;
            default:
                callWithMetaData(api.getRentedOwnedAssets(pageSize, 0), new Action1<ApiResponse<ArrayList<Asset>>>() {
                    @Override
                    public void call(ApiResponse<ArrayList<Asset>> response) {
                        dataStore.setRentedOwned(response.result, response.metaData.total);
                    }
                }, listener);
        }
    }

    /** As call, with the whole answer (its result and metaData) to onResponse on the main thread. */
    private <T> void callWithMetaData(Observable<ApiResponse<T>> request, Action1<ApiResponse<T>> onResponse, OnTaskCompleted listener) {
        call(request.observeOn(AndroidSchedulers.mainThread()).doOnNext(onResponse), null, listener);
    }

    /** Saves the container's items (their order, without those removed); the server's list becomes DataStore's. */
    public void saveList(final String slug, ArrayList<Asset> items, OnTaskCompleted listener) {
        final ArrayList<Integer> childIds = new ArrayList<>();
        for (Asset item : items)
            childIds.add(item.id);
        final HashMap<String, Object> body = new HashMap<>();
        body.put("ChildIds", childIds);
        call(DeodApiClient.getApi().updateContainer(slug, body), new Action1<ArrayList<Asset>>() {
            @Override
            public void call(ArrayList<Asset> assets) {
                keepContainer(slug, assets);
            }
        }, listener);
    }
}
