package tv.galderel.vod.components.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text view for body text. */
public class TextViewBody extends TextView {

    public TextViewBody(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
