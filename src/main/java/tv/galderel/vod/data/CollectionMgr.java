package tv.galderel.vod.data;

import android.util.Log;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import tv.galderel.vod.auth.AuthMgr;
import tv.galderel.vod.data.models.api.ApiResponse;
import tv.galderel.vod.data.models.api.Asset;
import tv.galderel.vod.data.models.api.Collection;

/**
 * Purchases: activating an asset, subscribing to a package and buying a pay plan each start a
 * transaction on the server, whose answer is shown.
 */
public class CollectionMgr {

    private static final String TAG = CollectionMgr.class.getSimpleName();
    private static final CollectionMgr instance = new CollectionMgr();

    public static CollectionMgr getInstance() {
        return instance;
    }

    /** Activates the asset (its package is activated rather than bought). */
    public void activate(int assetId) {
        startTransaction(assetId, null, null);
    }

    /** Subscribes to the first package of the packages collection. */
    public void subscribe(Collection packages) {
        Asset pack = packages.assets == null || packages.assets.isEmpty() ? null : packages.assets.get(0);
        startTransaction(pack == null ? null : pack.id, null, packages.location);
    }

    public void startTransaction(Integer assetId, Integer payPlanId, String location) {
        DeodApiClient.getApi().startTransaction(assetId, payPlanId, location)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ApiResponse<String>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "startTransaction refused", e);
                        ErrorWarningDialogMgr.getInstance().showError(AuthMgr.errorMessage(e));
                    }

                    @Override
                    public void onNext(ApiResponse<String> response) {
                        ErrorWarningDialogMgr.getInstance().showError(response.result);
                    }
                });
    }
}
