package tv.galderel.vod.data;

import android.app.Activity;
import android.app.ProgressDialog;

/** The progress dialog shown while a screen loads; the activity creates it. */
public class ProgressDialogMgr {

    private static ProgressDialogMgr instance;
    private final Activity activity;
    private ProgressDialog dialog;

    public ProgressDialogMgr(Activity activity) {
        this.activity = activity;
        instance = this;
    }

    public static ProgressDialogMgr getInstance() {
        return instance;
    }

    public void show(String message) {
        hide();
        dialog = ProgressDialog.show(activity, null, message, true);
    }

    /** Closes the dialog; nothing happens when none is shown. */
    public void hide() {
        if (dialog != null)
            dialog.dismiss();
        dialog = null;
    }
}
