package tv.galderel.vod.components.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text view for body text. */
public class TextViewBody extends TextView {

    public TextViewBody(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the app font of that name (assets/fonts/&lt;name&gt;.ttf). */
    public void setFont(Context context, String fontName) {
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".ttf"));
    }
}
