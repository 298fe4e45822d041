/*
 * Each construction replaces the shared instance, so getInstance hands out the manager of the
 * activity built last, and null before any; showError opens a fresh CustomAlertDialog per call,
 * passing null as its second argument.
 */
package tv.galderel.vod.data;

import android.support.v4.app.FragmentActivity;

import tv.galderel.vod.components.customViews.CustomAlertDialog;

/** Shows error and warning messages over the activity it was created with. */
public class ErrorWarningDialogMgr {

    private static ErrorWarningDialogMgr instance;
    private final FragmentActivity activity;

    public ErrorWarningDialogMgr(FragmentActivity activity) {
        this.activity = activity;
        instance = this;
    }

    public static ErrorWarningDialogMgr getInstance() {
        return instance;
    }

    public void showError(String message) {
        new CustomAlertDialog(activity).showMessage(message, null);
    }
}
