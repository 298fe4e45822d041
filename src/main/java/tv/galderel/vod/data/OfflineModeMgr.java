package tv.galderel.vod.data;

import tv.galderel.vod.fragments.ScreenMgr;

/** Leaves the offline mode the app was entered in once a connection is there. */
public class OfflineModeMgr {

    private static final OfflineModeMgr instance = new OfflineModeMgr();

    public interface OnTriedGetOnline {
        void onTriedGetOnline(boolean isOnline);
    }

    public static OfflineModeMgr getInstance() {
        return instance;
    }

    /** Called with a connection: the app goes online, which the listener hears. */
    public void tryGetOnline(OnTriedGetOnline listener) {
        ScreenMgr.getInstance().setOfflineMode(false);
        listener.onTriedGetOnline(true);
    }
}
