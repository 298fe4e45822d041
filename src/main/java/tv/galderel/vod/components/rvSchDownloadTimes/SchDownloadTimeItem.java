package tv.galderel.vod.components.rvSchDownloadTimes;

/** A whole hour of the day to choose for scheduled downloads, with its label ("07:00"). */
public class SchDownloadTimeItem {
    public int hour;
    public String label;
}
