/*
 * Holds the settings for one button drawn over a template view: the view, its type, one or two
 * text lines, whether an arrow shows and the click listener. Every field is public and can be
 * changed after construction.
 */
package tv.galderel.vod.components.common;

import android.view.View;

import tv.galderel.vod.data.enums.MaterialViewType;

/** A button to be shown over a template view by Helper.setupMaterialItem. */
public class MaterialItem {
    public View view;
    public MaterialViewType type;
    public String text;
    public String secondText;
    public boolean showArrow;
    public View.OnClickListener listener;

    public MaterialItem(View view, MaterialViewType type, String text, String secondText, boolean showArrow,
                        View.OnClickListener listener) {
        this.view = view;
        this.type = type;
        this.text = text;
        this.secondText = secondText;
        this.showArrow = showArrow;
        this.listener = listener;
    }

    /** A button without a second line. */
    public MaterialItem(View view, MaterialViewType type, String text, boolean showArrow, View.OnClickListener listener) {
        // Passes an empty second text rather than null, so secondText is never null from this
        // constructor.
        this(view, type, text, "", showArrow, listener);
    }
}
