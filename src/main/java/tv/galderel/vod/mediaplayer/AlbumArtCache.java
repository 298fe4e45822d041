/*
 * Fetches art images by URL and keeps recent results in memory. fetch answers from the cache at
 * once; on a miss it downloads on a new thread, decodes the image, makes a square icon from it,
 * stores both and posts the callback to the main thread. A fetch that throws is only logged, and
 * the listener is not called.
 */
package tv.galderel.vod.mediaplayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.InputStream;
import java.net.URL;

import tv.galderel.vod.mediaplayer.utils.LogHelper;

/** Fetches art images off the main thread and keeps the last ones, each with a small icon. */
public class AlbumArtCache {

    private static final String TAG = LogHelper.makeLogTag(AlbumArtCache.class);
    /**
     * Icon width and height in pixels. Every icon is scaled to 128 by 128, whatever the image's
     * aspect ratio.
     */
    private static final int ICON_SIZE = 128;
    private static final AlbumArtCache instance = new AlbumArtCache();

    /**
     * sizeOf is not overridden, so the limit counts entries: the ninth distinct URL evicts the
     * least recently used one. Each entry holds the full image at index 0 and its icon at index 1.
     */
    private final LruCache<String, Bitmap[]> cache = new LruCache<>(8);
    /**
     * Bound to the main looper, so callbacks posted from download threads run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static AlbumArtCache getInstance() {
        return instance;
    }

    public abstract static class FetchListener {
        public abstract void onFetched(String artUrl, Bitmap bitmap, Bitmap icon);
    }

    /** Calls the listener on the main thread once the image is at hand; a failed fetch is only logged. */
    public void fetch(final String artUrl, final FetchListener listener) {
        final Bitmap[] cached = cache.get(artUrl);
        if (cached != null) {
            // A cache hit calls the listener at once on the caller's thread, not through
            // mainHandler.
            listener.onFetched(artUrl, cached[0], cached[1]);
            return;
        }
        // Each miss starts its own thread, so two fetches of the same URL before either finishes
        // download it twice.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(artUrl).openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // Scaled without filtering (the last argument false).
                    final Bitmap[] art = {bitmap, Bitmap.createScaledBitmap(bitmap, ICON_SIZE, ICON_SIZE, false)};
                    // Stored before posting, so a fetch made after this line finds the image in
                    // the cache.
                    cache.put(artUrl, art);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFetched(artUrl, art[0], art[1]);
                        }
                    });
                } catch (Exception e) {
                    // No callback on failure, so a listener waiting for art gets nothing.
                    LogHelper.error(TAG, "fetch failed: ", artUrl, " ", e);
                }
            }
        }).start();
    }
}
