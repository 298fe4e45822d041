/*
 * Pairs an asset with one of its videos, Serializable so the pair can be stored whole.
 */
package tv.galderel.vod.data.models.download;

import java.io.Serializable;
import tv.galderel.vod.data.models.AssetVideo;
import tv.galderel.vod.data.models.api.Asset;

public class DownloadableVideoData implements Serializable {
    public Asset asset;
    public AssetVideo assetVideo;
}
