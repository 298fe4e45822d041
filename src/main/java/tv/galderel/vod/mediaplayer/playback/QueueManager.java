/*
 * Keeps the now-playing queue and the index of its current item, and reports changes to one
 * MetadataUpdateListener. Queues are built from MediaProvider through QueueHelper around a media
 * id. PlaybackManager reads the current and next items and moves the index. updateMetadata
 * publishes the current item's metadata and fetches missing artwork in the background, publishing
 * again if that item is still current when the art arrives. initialize must run before
 * getInstance, and the listener must be set before any queue change or metadata update, because it
 * is called without a null check.
 */
package tv.galderel.vod.mediaplayer.playback;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import tv.galderel.vod.R;
import tv.galderel.vod.mediaplayer.AlbumArtCache;
import tv.galderel.vod.mediaplayer.model.MediaProvider;
import tv.galderel.vod.mediaplayer.utils.LogHelper;
import tv.galderel.vod.mediaplayer.utils.MediaIdHelper;
import tv.galderel.vod.mediaplayer.utils.QueueHelper;

public class QueueManager {

    private static final String TAG = LogHelper.makeLogTag(QueueManager.class);

    private MediaProvider mediaProvider;
    private MetadataUpdateListener metadataListener;
    private Resources resources;

    // "Now playing" queue:
    private List<MediaSessionCompat.QueueItem> queue;
    /**
     * May point outside the queue, for example 0 in an empty queue, so every reader checks it with
     * isIndexPlayable.
     */
    private int currentIndex;
    private static QueueManager instance;

    private QueueManager(Context context) {
        mediaProvider = MediaProvider.getInstance();
        resources = context.getResources();
        // setQueue replaces this synchronized list with whatever list it is given.
        queue = Collections.synchronizedList(new ArrayList<MediaSessionCompat.QueueItem>());
        currentIndex = 0;
    }

    public static QueueManager getInstance() {
        return Objects.requireNonNull(instance, "Please call initialize() before getting the instance.");
    }

    public static synchronized void initialize(Context context) {
        if (context == null) {
            throw new NullPointerException("Provided application context is null");
        }

        if (instance == null) {
            instance = new QueueManager(context);
        }
    }

    /**
     * An out-of-range index is ignored and the listener is not called. Only this path reports
     * onCurrentIndexChanged; skipQueuePosition and setQueue change the index silently.
     */
    private void setCurrentIndex(int index) {
        if (index >= 0 && index < queue.size()) {
            currentIndex = index;
            metadataListener.onCurrentIndexChanged(currentIndex);
        }
    }

    public MediaSessionCompat.QueueItem getCurrentQueueItem() {
        if (!QueueHelper.isIndexPlayable(currentIndex, queue)) {
            return null;
        }
        return queue.get(currentIndex);
    }

    public MediaSessionCompat.QueueItem getNextQueueItem() {
        if (!QueueHelper.isIndexPlayable(currentIndex + 1, queue)) {
            return null;
        } else {
            return queue.get(currentIndex + 1);
        }
    }

    public boolean hasNext() {
        return QueueHelper.isIndexPlayable(currentIndex + 1, queue);
    }

    public boolean hasPrevious() {
        return QueueHelper.isIndexPlayable(currentIndex - 1, queue);
    }

    protected void setQueue(String title, List<MediaSessionCompat.QueueItem> newQueue, String mediaId) {
        queue = newQueue;
        int index = 0;
        if (mediaId != null) {
            // When the media id is not in the new queue, the returned index is negative and the
            // max below falls back to the first item.
            index = QueueHelper.indexOfMediaId(queue, mediaId);
        }
        currentIndex = Math.max(index, 0);
        metadataListener.onQueueChanged(title, newQueue);
    }

    /**
     * Returns false for an unknown id and leaves the index unchanged.
     */
    public boolean setCurrentItemById(long id) {
        int index = QueueHelper.indexOfQueueId(queue, id);
        setCurrentIndex(index);
        return index >= 0;
    }

    public void setMetadataUpdateListener(MetadataUpdateListener listener) {
        metadataListener = listener;
    }

    public void setQueueFromMusic(String mediaId) {
        LogHelper.debug(TAG, "setQueueFromMusic() mediaId: ", mediaId);

        // Build the playing queue for the given mediaId
        List<MediaSessionCompat.QueueItem> newQueue = QueueHelper.getPlayingQueue(mediaId, mediaProvider);
        // The queue title is a formatted resource string filled with the browse-category value
        // taken from the media id.
        setQueue(resources.getString(R.string.browse_musics_by_genre_subtitle,
                MediaIdHelper.extractBrowseCategoryValueFromMediaId(mediaId)), newQueue, mediaId);
        updateMetadata();
    }

    /**
     * Moves the index by amount. For example, at index 4 of a 5-item queue, +1 gives 5, which is
     * not playable, so it returns false and the index stays 4. At index 0, -1 is clamped to 0, so
     * it returns true.
     */
    public boolean skipQueuePosition(int amount) {
        int index = currentIndex + amount;
        if (index < 0) {
            // skip backwards before the first song will keep you on the first track
            index = 0;
        }
        if (!QueueHelper.isIndexPlayable(index, queue)) {
            LogHelper.error(TAG, "skipQueuePosition() cannot increment queue index by ", amount,
                    ". current index: ", currentIndex, " queue length:", queue.size());
            return false;
        }
        currentIndex = index;
        return true;
    }

    public void updateMetadata() {
        MediaSessionCompat.QueueItem currentMusic = getCurrentQueueItem();
        // An empty queue or an invalid index is reported as onQueueEmpty instead of a metadata
        // change.
        if (currentMusic == null) {
            metadataListener.onQueueEmpty();
            return;
        }
        final String mediaId = MediaIdHelper.extractMusicIdFromMediaId(currentMusic.getDescription().getMediaId());
        MediaMetadataCompat metadata = mediaProvider.getMusic(mediaId);

        if (metadata == null) {
            // A queue item whose music id the provider does not know is treated as a programming
            // error.
            throw new IllegalArgumentException("Invalid musicId " + mediaId);
        }

        metadataListener.onMetadataChanged(metadata);

        // Fetch the album artwork when only its URI is known
        if (metadata.getDescription().getIconBitmap() == null &&
                metadata.getDescription().getIconUri() != null) {
            String albumUri = metadata.getDescription().getIconUri().toString();
            AlbumArtCache.getInstance().fetch(albumUri, new AlbumArtCache.FetchListener() {
                @Override
                public void onFetched(String artUrl, Bitmap bitmap, Bitmap icon) {
                    // The art is stored in the provider even if the queue has moved on. It is
                    // published again only if the same music is still current, so a slow fetch
                    // cannot show art for the wrong item.
                    mediaProvider.updateMusicArt(mediaId, bitmap, icon);

                    // If we are still playing the same music
                    MediaSessionCompat.QueueItem currentMusic = getCurrentQueueItem();
                    if (currentMusic == null) {
                        return;
                    }

                    String currentPlayingId = MediaIdHelper.extractMusicIdFromMediaId(currentMusic.getDescription().getMediaId());
                    if (mediaId.equals(currentPlayingId)) {
                        MediaMetadataCompat mediaMetadataCompat = mediaProvider.getMusic(currentPlayingId);
                        metadataListener.onMetadataChanged(mediaMetadataCompat);
                    }
                }
            });
        }

    }

    public interface MetadataUpdateListener {
        void onMetadataChanged(MediaMetadataCompat metadata);
        void onCurrentIndexChanged(int index);
        void onQueueChanged(String queueTitle, List<MediaSessionCompat.QueueItem> newQueue);
        void onQueueEmpty();
    }

}
