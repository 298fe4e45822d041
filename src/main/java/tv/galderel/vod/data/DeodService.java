package tv.galderel.vod.data;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.cytavex.hss.HSSAgent;

import tv.galderel.vod.R;

/** The app's bound service; clients reach it through DeodServiceClient. */
public class DeodService extends Service {

    private final IBinder binder = new LocalBinder();
    // This build has no cast framework, so casting stays off.
    private final CastConfig castConfig = new CastConfig();

    @Override
    public void onCreate() {
        super.onCreate();
        // The downloads run through the HSS SDK; its agent also starts the checkin.
        HSSAgent.init(this, getString(R.string.hss_checkin_url), 0, null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public CastConfig getCastConfig() {
        return castConfig;
    }

    public class LocalBinder extends Binder {
        public DeodService getService() {
            return DeodService.this;
        }
    }

    public static class CastConfig {
        public boolean disabled = true;
    }
}
