/*
 * Counts of an asset's downloads: completed, active and scheduled.
 */
package tv.galderel.vod.data.models.download;

public class AssetDownloadInfo {
    public int completedCnt;
    public int activeCnt;
    public int scheduledCnt;
}
