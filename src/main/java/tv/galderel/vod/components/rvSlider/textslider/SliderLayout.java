package tv.galderel.vod.components.rvSlider.textslider;

import android.content.Context;
import android.util.AttributeSet;

/** The text slider: the AndroidImageSlider layout, inflated from the welcome layout. */
public class SliderLayout extends com.daimajia.slider.library.SliderLayout {

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The library's cycle timer runs on its own thread; it stops with the view. */
    @Override
    protected void onDetachedFromWindow() {
        stopAutoCycle();
        super.onDetachedFromWindow();
    }
}
