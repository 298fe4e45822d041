/*
 * Download settings UserDataMgr stores as JSON; a fresh instance has everything off.
 */
package tv.galderel.vod.data.models.download;

public class DownloadSettings {
    public boolean onlyOnWifi;
    public boolean schDownload;
    // Hours of the day, 0-23.
    public int schDownloadStartTime;
    public int schDownloadEndTime;
}
