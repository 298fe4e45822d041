package tv.galderel.vod.components.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** A text field of a form, found by Helper.setupFormField as et&lt;Name&gt;. */
public class EditTextFormField extends EditText {

    public EditTextFormField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
