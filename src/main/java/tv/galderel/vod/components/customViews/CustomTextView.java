package tv.galderel.vod.components.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text view used as a tab's label. */
public class CustomTextView extends TextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
