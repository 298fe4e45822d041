/*
 * A title and message pair for a text slider, set by its constructor.
 */
package tv.galderel.vod.data.models;

public class TextSliderItem {
    public String title;
    public String message;

    public TextSliderItem(String title, String message) {
        this.title = title;
        this.message = message;
    }
}
