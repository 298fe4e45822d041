/*
 * Builds the slide's view from render_type_text_slide, filling its title and message from the item
 * set through setItem.
 */
package tv.galderel.vod.components.rvSlider.textslider.SliderTypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import tv.galderel.vod.R;

/** A slide with the item's title and message. */
public class TextSliderView extends BaseSliderView {

    public TextSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        // A new view is inflated with no parent on every call; item must already be set, or
        // reading item.title throws.
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.render_type_text_slide, null);
        ((TextView) view.findViewById(R.id.txtSlideTitle)).setText(item.title);
        ((TextView) view.findViewById(R.id.txtSlideMessage)).setText(item.message);
        return view;
    }
}
