package tv.galderel.vod.components.customViews;

import android.app.Dialog;

/**
 * The "watch while downloading" choice offered once for a download that has become playable: the
 * asset screens show its dialog when the running download can be watched, at step 0 (no choice
 * made yet). Its dialog comes with the start of a download; until then getDialog() is null.
 */
public class DialogDownloadWatchOptions {

    private static final DialogDownloadWatchOptions instance = new DialogDownloadWatchOptions();
    private Dialog dialog;
    private int step;

    public static DialogDownloadWatchOptions getInstance() {
        return instance;
    }

    /** The dialog of the pending choice, or null when no download asks for one. */
    public Dialog getDialog() {
        return dialog;
    }

    /** 0 until the choice is offered. */
    public int getStep() {
        return step;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void show() {
        step = 1;
        dialog.show();
    }
}
