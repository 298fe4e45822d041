/*
 * Plain result of a download: whether it succeeded, with a message.
 */
package tv.galderel.vod.data.models.tenant;

public class DownloadResult {
    public boolean success;
    public String message;
}
