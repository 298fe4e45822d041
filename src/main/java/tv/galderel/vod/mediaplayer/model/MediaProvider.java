package tv.galderel.vod.mediaplayer.model;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.media.MediaMetadataCompat;

import com.cytavex.hss.HSSDownload;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import tv.galderel.vod.data.models.AssetVideo;
import tv.galderel.vod.data.models.api.SessionInfo;
import tv.galderel.vod.mediaplayer.utils.MediaIdHelper;

/**
 * The media the player knows, by id: one entry per playback session the API gave, with the keys
 * the playback reports read (__SESSION_ID__, __ASSET_ID__, __VIDEO_ROLE__, __SERVICE_TYPE__,
 * __ENTITLEMENT_ID__, __SOURCE__) and the stream URL as its media URI; and one per download played,
 * its file as its media URI, with no session.
 */
public class MediaProvider {

    private static final MediaProvider instance = new MediaProvider();
    private final ConcurrentHashMap<String, MediaMetadataCompat> media = new ConcurrentHashMap<>();

    public static MediaProvider getInstance() {
        return instance;
    }

    public MediaMetadataCompat getMusic(String musicId) {
        return musicId == null ? null : media.get(musicId);
    }

    /** Keeps the session's video as a playable item and returns its media id. */
    public String addSession(SessionInfo session) {
        AssetVideo video = session.assetVideo;
        Uri stream = Uri.parse(video.streamUrl);
        return add(session.sessionId, video.streamUrl, video, new MediaMetadataCompat.Builder()
                .putString("__SESSION_ID__", session.sessionId)
                .putString("__SERVICE_TYPE__", session.serviceType)
                .putLong("__ENTITLEMENT_ID__", session.entitlementId)
                // The stream's own address: the keep-alive is sent there.
                .putString("__SOURCE__", stream.getScheme() + "://" + stream.getEncodedAuthority() + stream.getEncodedPath()));
    }

    /** Keeps the video's download as a playable item and returns its media id. */
    public String addDownload(AssetVideo video, HSSDownload download) {
        return add("download-" + download.getId(), Uri.fromFile(new File(download.getFile())).toString(), video,
                new MediaMetadataCompat.Builder());
    }

    /** Keeps the item, playing the URI, with the keys every item has besides the builder's own; returns its media id. */
    private String add(String id, String uri, AssetVideo video, MediaMetadataCompat.Builder builder) {
        media.put(id, builder
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, id)
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, uri)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, video.videoRole)
                .putLong("__ASSET_ID__", video.assetId)
                .putString("__VIDEO_ROLE__", video.videoRole)
                .build());
        return MediaIdHelper.createMediaId("asset", String.valueOf(video.assetId), id);
    }

    public void updateMusicArt(String musicId, Bitmap albumArt, Bitmap icon) {
        MediaMetadataCompat metadata = getMusic(musicId);
        if (metadata != null)
            media.put(musicId, new MediaMetadataCompat.Builder(metadata)
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt)
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, icon)
                    .build());
    }
}
