/*
 * Builds a one-item play queue for a media id and finds positions in a queue by media id or queue
 * id, with -1 meaning absent. The provider is asked by the item's own id, but the queue item keeps
 * the full media id, so indexOfMediaId only matches the full id.
 */
package tv.galderel.vod.mediaplayer.utils;

import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import java.util.ArrayList;
import java.util.List;

import tv.galderel.vod.mediaplayer.model.MediaProvider;

/** Builds and searches play queues. */
public class QueueHelper {

    /** The queue that plays the given media: the item itself, when the provider knows it. */
    public static List<MediaSessionCompat.QueueItem> getPlayingQueue(String mediaId, MediaProvider provider) {
        List<MediaSessionCompat.QueueItem> queue = new ArrayList<>();
        // The provider is keyed by the bare item id, e.g. "<session id>" from "asset/42|<session
        // id>".
        String musicId = MediaIdHelper.extractMusicIdFromMediaId(mediaId);
        MediaMetadataCompat metadata = provider.getMusic(musicId);
        if (metadata != null) {
            MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                    .setMediaId(mediaId)
                    .setTitle(metadata.getDescription().getTitle())
                    .setIconUri(metadata.getDescription().getIconUri())
                    .build();
            // queue.size() is 0 here, so the single item always gets queue id 0.
            queue.add(new MediaSessionCompat.QueueItem(description, queue.size()));
        }
        // An id the provider does not know yields an empty queue, not null.
        return queue;
    }

    public static int indexOfMediaId(List<MediaSessionCompat.QueueItem> queue, String mediaId) {
        for (int i = 0; i < queue.size(); i++)
            if (mediaId.equals(queue.get(i).getDescription().getMediaId()))
                return i;
        return -1;
    }

    public static int indexOfQueueId(List<MediaSessionCompat.QueueItem> queue, long queueId) {
        for (int i = 0; i < queue.size(); i++)
            if (queueId == queue.get(i).getQueueId())
                return i;
        return -1;
    }

    public static boolean isIndexPlayable(int index, List<MediaSessionCompat.QueueItem> queue) {
        // The -1 that both lookups return for a miss fails this check.
        return queue != null && index >= 0 && index < queue.size();
    }
}
