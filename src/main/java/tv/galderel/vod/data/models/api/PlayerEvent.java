/*
 * One playback report of a play session, with every field set at once by the constructor.
 */
package tv.galderel.vod.data.models.api;

public class PlayerEvent {
    public String playSessionId;
    public String platform;
    public String event;
    public int assetId;
    public String videoRole;
    /**
     * The boxed fields entitlementId and duration may be passed as null, while assetId and
     * position are primitives and always hold a number, which for an unknown position is -1.
     */
    public Long entitlementId;
    // Milliseconds, -1 when unknown.
    public long position;
    public Integer duration;
    public String bitrate;
    public String error;

    public PlayerEvent(String playSessionId, String platform, String event, int assetId, String videoRole,
                       Long entitlementId, long position, Integer duration, String bitrate, String error) {
        this.playSessionId = playSessionId;
        this.platform = platform;
        this.event = event;
        this.assetId = assetId;
        this.videoRole = videoRole;
        this.entitlementId = entitlementId;
        this.position = position;
        this.duration = duration;
        this.bitrate = bitrate;
        this.error = error;
    }
}
