package tv.galderel.vod.components.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text view for a screen's title line. */
public class TextViewBodyTitle extends TextView {

    public TextViewBodyTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
