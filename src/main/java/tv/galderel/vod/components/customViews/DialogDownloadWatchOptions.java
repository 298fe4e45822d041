package tv.galderel.vod.components.customViews;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import tv.galderel.vod.data.DataStore;
import tv.galderel.vod.data.models.AssetVideo;
import tv.galderel.vod.utilities.Helper;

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

    /** The choice for the video whose download starts: watch it now, as Watch does, or go on downloading. */
    public void create(final Activity activity, final AssetVideo video) {
        final DataStore dataStore = DataStore.getInstance();
        final CustomAlertDialog alert = new CustomAlertDialog(activity);
        alert.setTitle(dataStore.translateString("_Downloading_"));
        alert.setMessage(dataStore.translateString("_msg_download_watch_now_"));
        alert.setPositiveButtonText(dataStore.translateString("_Watch_now_"));
        alert.setNegativeButtonText(dataStore.translateString("_Continue_downloading_"));
        alert.setPositiveButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.getDialog().dismiss();
                Helper.playVideo(video, activity);
            }
        });
        dialog = alert.getDialog();
        step = 0;
    }

    public void show() {
        step = 1;
        dialog.show();
    }
}
