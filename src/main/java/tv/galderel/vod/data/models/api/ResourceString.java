/*
 * A string resource, as a key with its value.
 */
package tv.galderel.vod.data.models.api;

public class ResourceString {
    public String key;
    public String value;
}
