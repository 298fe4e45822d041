/*
 * An avatar image with its name, stored path and url.
 */
package tv.galderel.vod.data.models.api;

public class Avatar {
    public String name;
    public String path;
    public String url;
}
