/*
 * Application settings from the API, as a list of key-value pairs.
 */
package tv.galderel.vod.data.models.api;

import java.util.ArrayList;

public class ApiApplication {
    public ArrayList<ApplicationSetting> settings;
}
