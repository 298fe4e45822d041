/*
 * An asset paired with the counts of its downloads.
 */
package tv.galderel.vod.data.models.download;

import tv.galderel.vod.data.models.api.Asset;

public class AssetDownloadItem {
    public Asset asset;
    public AssetDownloadInfo downloadInfo;
}
