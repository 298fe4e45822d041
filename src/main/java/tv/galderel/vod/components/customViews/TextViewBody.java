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

    /** Sets the font named by the key, a font file of the app's assets (fonts/&lt;key&gt;.ttf). */
    public void setFont(Context context, String fontKey) {
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + fontKey + ".ttf"));
    }
}
