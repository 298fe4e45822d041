package tv.galderel.vod.data.models.api;

import tv.galderel.vod.data.models.AssetVideo;

public class SessionInfo {
    public AssetVideo assetVideo;
    // The play session the player's events and bookmarks name, and what the session plays under.
    public String sessionId;
    public String serviceType;
    public long entitlementId;
}
