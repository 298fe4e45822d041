package tv.galderel.vod.components.customViews;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import tv.galderel.vod.R;
import tv.galderel.vod.data.TenantMgr;
import tv.galderel.vod.fragments.ScreenMgr;

/**
 * A dialog with a title, a message and one or two buttons. The dialog is built at once, so
 * getDialog() always returns the same one and the setters also work after it.
 */
public class CustomAlertDialog {

    private final Dialog dialog;

    public CustomAlertDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_custom_alert);
        // Until a listener is set, a button only closes the dialog.
        final View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        setPositiveButtonListener(dismiss);
        setNegativeButtonListener(dismiss);
        // A screen that set ScreenMgr's busy flag before an action takes taps again once the
        // message that ended the action is closed.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                ScreenMgr.getInstance().hideLoading();
            }
        });
    }

    /** Shows the message with an OK button; listener, if given, runs on OK after the dialog closes. */
    public void showMessage(String message, final View.OnClickListener listener) {
        setTitle(TenantMgr.getInstance().translateString("_Error_"));
        setMessage(message);
        setPositiveButtonText(TenantMgr.getInstance().translateString("_Ok_"));
        setPositiveButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null)
                    listener.onClick(v);
            }
        });
        dialog.show();
    }

    public void setTitle(String title) {
        ((TextView) dialog.findViewById(R.id.txtDialogTitle)).setText(title);
    }

    public void setMessage(String message) {
        ((TextView) dialog.findViewById(R.id.txtDialogMessage)).setText(message);
    }

    public void setPositiveButtonText(String text) {
        ((Button) dialog.findViewById(R.id.btnDialogPositive)).setText(text);
    }

    /** The negative button shows only once it has a text. */
    public void setNegativeButtonText(String text) {
        final Button button = dialog.findViewById(R.id.btnDialogNegative);
        button.setText(text);
        button.setVisibility(View.VISIBLE);
    }

    public void setPositiveButtonListener(View.OnClickListener listener) {
        dialog.findViewById(R.id.btnDialogPositive).setOnClickListener(listener);
    }

    public void setNegativeButtonListener(View.OnClickListener listener) {
        dialog.findViewById(R.id.btnDialogNegative).setOnClickListener(listener);
    }

    /** Shows the dialog's text input with this text. */
    public void setInputText(String text) {
        final EditText input = dialog.findViewById(R.id.etDialogInput);
        input.setText(text);
        input.setVisibility(View.VISIBLE);
    }

    public String getInputText() {
        return ((EditText) dialog.findViewById(R.id.etDialogInput)).getText().toString();
    }

    public Dialog getDialog() {
        return dialog;
    }
}
