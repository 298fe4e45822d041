/*
 * API configuration: the root collection's slug and the welcome messages of DisplayMgr.
 */
package tv.galderel.vod.data.models.api;

import java.util.ArrayList;

import tv.galderel.vod.uiconfig.DisplayMgr;

public class ApiConfig {
    public String rootCollectionSlug;
    public ArrayList<DisplayMgr.WelcomeMsg> welcomeMessages;
}
