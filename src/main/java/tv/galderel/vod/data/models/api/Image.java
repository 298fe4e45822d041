/*
 * An image template with its sizes, each a scale and url.
 */
package tv.galderel.vod.data.models.api;

import java.io.Serializable;
import java.util.ArrayList;

public class Image implements Serializable {
    public String template;
    public ArrayList<Size> sizes;
}
