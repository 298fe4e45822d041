package tv.galderel.vod.data;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Calls to the stream servers whose answers nobody waits for, run one after another off the main thread. */
public class PlayerApiClient {

    private static final String TAG = PlayerApiClient.class.getSimpleName();

    public static final Executor FireAndForgetExecutor = Executors.newSingleThreadExecutor();

    private static final OkHttpClient client = new OkHttpClient();

    /** Tells the stream's server, at "<streamUrl>/keepalive", that the stream is still in use. */
    public static class KeepVideoAlive implements Runnable {

        private final String streamUrl;

        public KeepVideoAlive(String streamUrl) {
            this.streamUrl = streamUrl;
        }

        @Override
        public void run() {
            try (Response response = client.newCall(new Request.Builder().url(streamUrl + "/keepalive").get().build()).execute()) {
                Log.d(TAG, "KeepVideoAlive " + streamUrl + ": " + response.code());
            } catch (IOException e) {
                Log.w(TAG, "KeepVideoAlive " + streamUrl + ": " + e);
            }
        }
    }
}
