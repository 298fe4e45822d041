/*
 * Adds a TextSliderItem to the library's slide. Subclasses read the protected item when they build
 * their view, so setItem must be called before the view is requested. Both setters return this so
 * calls can be chained.
 */
package tv.galderel.vod.components.rvSlider.textslider.SliderTypes;

import android.content.Context;
import android.os.Bundle;

import tv.galderel.vod.data.models.TextSliderItem;

/** A slide that shows a TextSliderItem. */
public abstract class BaseSliderView extends com.daimajia.slider.library.SliderTypes.BaseSliderView {

    protected TextSliderItem item;

    protected BaseSliderView(Context context) {
        super(context);
    }

    public BaseSliderView setItem(TextSliderItem item) {
        this.item = item;
        return this;
    }

    public BaseSliderView setBundle(Bundle bundle) {
        bundle(bundle);
        return this;
    }
}
