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
    private static final int PAGE_SIZE = 20;
    private final ImageConfig imageConfig = new ImageConfig();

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

    /** The asset lists load this many assets a page. */
    public int getPageSize() {
        return PAGE_SIZE;
    }

    /** The image templates the screens show: a poster is the "poster" image at "medium" scale. */
    public ImageConfig getImageConfig() {
        return imageConfig;
    }

    private final UiConfig uiConfig = new UiConfig();

    /** The layout of the poster grids. */
    public UiConfig getUiConfig() {
        return uiConfig;
    }

    public static class UiConfig {
        public final PosterGrid posterGrid = new PosterGrid();
    }

    /** A poster grid's columns, and the space between its posters in pixels. */
    public static class PosterGrid {
        public float itemCount = 3;
        public float spacing = 16;
    }

    public static class ImageConfig {
        public final ImageTemplate poster = new ImageTemplate("poster", "medium", 2f / 3f);
    }

    /** An image template, its scale, and the width/height ratio it is drawn at. */
    public static class ImageTemplate {
        public final String tmpl;
        public final String size;
        public final float aspect;

        ImageTemplate(String tmpl, String size, float aspect) {
            this.tmpl = tmpl;
            this.size = size;
            this.aspect = aspect;
        }
    }
}
