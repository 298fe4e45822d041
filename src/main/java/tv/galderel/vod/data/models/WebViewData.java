/*
 * A page's title and url, both set by the constructor; Serializable, so it can be stored or passed
 * whole.
 */
package tv.galderel.vod.data.models;

import java.io.Serializable;

public class WebViewData implements Serializable {
    public String title;
    public String url;

    public WebViewData(String title, String url) {
        this.title = title;
        this.url = url;
    }
}
