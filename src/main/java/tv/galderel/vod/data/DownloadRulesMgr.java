/*
 * Tells the backend about download status changes for an asset. While a download is marked as
 * downloading, it also keeps the streams of HSS downloads alive. startDownload sends the status
 * through DeodApiClient on an IO thread and delivers the SetDLResponse to the caller's listener on
 * the main thread. On the "downloading" status it also restarts a self-reposting timer. Every 15
 * seconds that timer fires a keep-alive request for each download that carries
 * DownloadableVideoData.
 */
package tv.galderel.vod.data;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.cytavex.hss.HSSAgent;
import com.cytavex.hss.HSSDownload;

import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import tv.galderel.vod.data.models.api.ApiResponse;
import tv.galderel.vod.data.models.api.SetDLResponse;
import tv.galderel.vod.data.models.download.DownloadableVideoData;

public class DownloadRulesMgr {

    private static final String LOG_TAG = "DownloadRulesMgr";
    private static DownloadRulesMgr instance;

    public interface OnTaskCompleted {
        void onResult(SetDLResponse result);
    }

    public DownloadRulesMgr(Activity activity) {
        instance = this;
        DataStore.getInstance();
        ErrorWarningDialogMgr.getInstance();
    }

    public static DownloadRulesMgr getInstance() {
        return instance;
    }

    /**
     * On failure the code only logs and hides the progress dialog. The caller's listener is not
     * called, so it receives no result.
     */
    private void handleRetrofitError(String method, Throwable error) {
        Log.d(LOG_TAG, method + ": handleRetrofitError");
        ProgressDialogMgr.getInstance().hide();
    }

    long startTime = 0;
    /**
     * The handler is bound to the Looper of the thread that constructs this manager, and the timer
     * runs there.
     */
    Handler handler = new Handler();
    Runnable keepAliveTimer = new Runnable() {
        @Override
        public void run() {

            long curtime = System.currentTimeMillis();
            long duration = (curtime - startTime)/1000;

            int minutes = (int)duration/60;
            int seconds = (int)duration%60;

            List<HSSDownload> downloads = HSSAgent.getInstance().getDownloads();

            for (HSSDownload download : downloads) {
                // Downloads whose extra is null are skipped. The cast expects any non-null extra
                // to be a DownloadableVideoData.
                DownloadableVideoData videoData = (DownloadableVideoData)download.getSerializableExtra();
                if ( videoData != null ) {
                    Log.d(LOG_TAG, ": Download Keepalive Timer for: " + videoData.assetVideo.streamUrl);
                    // Each keep-alive request is handed to PlayerApiClient's executor instead of
                    // running on the handler's thread, and its result is not awaited.
                    PlayerApiClient.FireAndForgetExecutor.execute(new PlayerApiClient.KeepVideoAlive(videoData.assetVideo.streamUrl));
                }
            }

            // The runnable reposts itself every 15 s; a new start replaces the running loop.
            handler.postDelayed(this, 15000);
        }
    };

    public void startDownload(int assetId, String statusSlug, String videoRole, final OnTaskCompleted listener) {
        if ( "downloading".equals(statusSlug)) {
            startTime = System.currentTimeMillis();
            // Removing pending callbacks before posting keeps only one loop running even if
            // startDownload is called with "downloading" again. Other slugs neither start nor stop
            // the loop.
            handler.removeCallbacks(keepAliveTimer);
            handler.postDelayed(this.keepAliveTimer, 0);
        }

        // subscribeOn sends the request on an IO thread, and observeOn delivers onNext and onError
        // on the main thread, so the listener can update the UI.
        DeodApiClient.getApi().setDownloadStart(assetId, statusSlug, videoRole)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DownloadRulesMgr.this.handleRetrofitError("setDownloadStart", throwable);
                    }
                })
                .subscribe(new Observer<ApiResponse<SetDLResponse>>() {
                    @Override
                    public void onError(Throwable e) {
                        DownloadRulesMgr.this.handleRetrofitError("setDownloadStart", e);
                    }

                    @Override
                    public void onCompleted() {
                        Log.d(LOG_TAG, "setDownloadStart:onCompleted");
                    }

                    @Override
                    public void onNext(ApiResponse<SetDLResponse> response) {
                        Log.d(LOG_TAG, "setDownloadStart:onNext");
                        Log.d(LOG_TAG, response.result.toString());
                        listener.onResult(response.result);
                    }
                });
    }
}
