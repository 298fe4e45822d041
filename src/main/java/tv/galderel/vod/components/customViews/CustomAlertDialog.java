package tv.galderel.vod.components.customViews;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import tv.galderel.vod.R;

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

    public Dialog getDialog() {
        return dialog;
    }
}
