package tv.galderel.vod;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

import apiserver.ApiServer;
import tv.galderel.vod.data.DeodService;
import tv.galderel.vod.fragments.ScreenMgr;

/** The host's part of a start: the server replacement, the bound service, and the main looper turning. */
public final class AppHost {
    public static final int PORT = 8517;

    private AppHost() {
    }

    public static ApiServer startServer() throws Exception {
        ApiServer server = new ApiServer(PORT, "stubs/server/data.json");
        server.start();
        return server;
    }

    /** Launches MainActivity with DeodService's own binder registered, as a device would bind it. */
    public static ActivityController<MainActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DeodService.class),
                Robolectric.setupService(DeodService.class).onBind(null));
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Turns the main looper, its clock going on with the real one, until the condition holds or the time is up. */
    public static boolean idleUntil(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(20);
        }
    }

    public static ScreenMgr.Type screen() {
        return ScreenMgr.getCurrentScreen() == null ? null : ScreenMgr.getCurrentScreen().type;
    }

    public static boolean reaches(final ScreenMgr.Type type) throws Exception {
        return idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return screen() == type;
            }
        }, 15000);
    }
}
