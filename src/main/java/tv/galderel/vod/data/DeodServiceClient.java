package tv.galderel.vod.data;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

// Singleton that handles connection with DeodService.
public class DeodServiceClient {

    private static final String LOG_TAG = DeodServiceClient.class.getSimpleName();
    private static DeodServiceClient instance = null;
    private DeodService service;
    private boolean connected;
    private Activity activity;


    private OnConnectionListener listener;

    /**
     * Each new client replaces the static instance, so getInstance() returns the most recently
     * built one, or null before any and once it is unbound. BIND_AUTO_CREATE starts DeodService if
     * it is not running.
     */
    public DeodServiceClient(Activity activity, OnConnectionListener listener) {
        instance = this;
        this.activity = activity;
        this.listener = listener;

        activity.bindService(new Intent(activity, DeodService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);
    }

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            Log.d(LOG_TAG, "Connected to DeodService.");
            connected = true;
            // The cast holds only for a service in the same process that returns its LocalBinder.
            DeodService.LocalBinder deodServiceBinder = (DeodService.LocalBinder) binder;
            service = deodServiceBinder.getService();
            listener.onConnectionChanged(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(LOG_TAG, "Disconnected from DeodService.");
            connected = false;
            service = null;
        }
    };

    /** Unbinds DeodService and lets go of the activity; the activity calls it when it is destroyed. */
    public void unbind() {
        activity.unbindService(serviceConnection);
        if (instance == this)
            instance = null;
    }

    public static DeodServiceClient getInstance() {
        return instance;
    }

    public DeodService getService() {
        return service;
    }

    public interface OnConnectionListener {
        void onConnectionChanged(boolean connected);
    }
}
