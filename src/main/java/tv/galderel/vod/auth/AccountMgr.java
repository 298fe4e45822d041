package tv.galderel.vod.auth;

import android.util.Log;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import tv.galderel.vod.data.models.api.ApiResponse;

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
}
