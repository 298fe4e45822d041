/*
 * One key-value pair of the settings list in ApiApplication.
 */
package tv.galderel.vod.data.models.api;

public class ApplicationSetting {
    public String key;
    public String value;
}
