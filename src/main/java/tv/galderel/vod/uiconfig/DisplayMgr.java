package tv.galderel.vod.uiconfig;

import android.app.Activity;
import android.util.DisplayMetrics;

/** Screen metrics and orientation, read from the activity by refresh(). */
public class DisplayMgr {

    private static final DisplayMgr instance = new DisplayMgr();
    private int screenWidth;
    private int screenHeight;
    private int orientation;

    /** One welcome slide. */
    public static class WelcomeMsg {
        public String title;
        public String message;
    }

    public static DisplayMgr getInstance() {
        return instance;
    }

    public void refresh(Activity activity) {
        final DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        orientation = activity.getResources().getConfiguration().orientation;
    }

    /** Configuration.ORIENTATION_PORTRAIT (1) selects the narrow layouts. */
    public int getOrientation() {
        return orientation;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }
}
