package tv.galderel.vod.download;

import tv.galderel.vod.data.models.AssetVideo;
import tv.galderel.vod.data.models.api.Asset;

/** A download of an asset's video that waits for its scheduled hours. */
public class ScheduledDownload {
    public Asset asset;
    public AssetVideo assetVideo;
}
