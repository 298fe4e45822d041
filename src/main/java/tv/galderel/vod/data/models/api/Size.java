/*
 * One size of an Image: a scale label and its url.
 */
package tv.galderel.vod.data.models.api;

import java.io.Serializable;

public class Size implements Serializable {
    public String scale;
    public String url;
}
