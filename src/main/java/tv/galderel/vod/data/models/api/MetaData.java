/*
 * Side data of an API reply, carried in ApiResponse next to result.
 */
package tv.galderel.vod.data.models.api;

public class MetaData {
    public int total;
    public String eventMinStartDate;
    public String eventMaxEndDate;
    // Recording quota, in seconds.
    public int totalSeconds;
    public int usedSeconds;
    public int remainingSeconds;
}
