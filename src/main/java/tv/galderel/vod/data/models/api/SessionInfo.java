package tv.galderel.vod.data.models.api;

import tv.galderel.vod.data.models.AssetVideo;

public class SessionInfo {
    public AssetVideo assetVideo;
}
