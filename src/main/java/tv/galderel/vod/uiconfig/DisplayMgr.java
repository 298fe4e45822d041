package tv.galderel.vod.uiconfig;

import android.app.Activity;
import android.util.DisplayMetrics;

/** Screen metrics and orientation, read from the activity by refresh(). */
public class DisplayMgr {

    private static final DisplayMgr instance = new DisplayMgr();
    private int screenWidth;
    private int screenHeight;
    private int orientation;
    private int contentWidth;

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
        contentWidth = Math.min(screenWidth, (int) (480 * metrics.density));
    }

    /** Configuration.ORIENTATION_PORTRAIT (1) selects the narrow layouts. */
    public int getOrientation() {
        return orientation;
    }

    /** The width of the centred content column of the wide layouts. */
    public int getContentWidth() {
        return contentWidth;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }
}
