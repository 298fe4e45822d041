package tv.galderel.vod.components.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text view for a field's label. */
public class TextViewLabel extends TextView {

    public TextViewLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
