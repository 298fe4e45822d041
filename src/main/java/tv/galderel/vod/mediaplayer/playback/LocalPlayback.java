/*
 * Plays media on this device through a single HSS player shared by the app. play looks up the
 * item's URI in MediaProvider and opens it; the player's OPEN event then seeks to the kept
 * position and starts playback. Later player events are mapped to PlaybackStateCompat values and
 * passed to the callback. The position field holds the place to resume from while no stream is
 * open, and stop and pause refresh it so the next play continues from there.
 */
package tv.galderel.vod.mediaplayer.playback;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.FrameLayout;

import com.cytavex.hss.HSSPlayer;
import com.cytavex.hss.IPlayerEventListener;
import com.cytavex.hss.PlayerState;

import java.util.Map;

import tv.galderel.vod.mediaplayer.model.MediaProvider;
import tv.galderel.vod.mediaplayer.utils.LogHelper;
import tv.galderel.vod.mediaplayer.utils.MediaIdHelper;

/**
 * Plays on this device through the HSS player: opens the item's stream URL, starts it once open,
 * and turns the player's states into PlaybackStateCompat states for the callback.
 */
public class LocalPlayback implements Playback, IPlayerEventListener {

    private static final String TAG = LogHelper.makeLogTag(LocalPlayback.class);
    /**
     * Created lazily by the synchronized getInstance, so every caller gets the same player and
     * listener registration.
     */
    private static LocalPlayback instance;

    // The HSS player reads nothing from its context.
    private final HSSPlayer player = new HSSPlayer(null);
    private Callback callback;
    private FrameLayout videoContainer;
    private String currentMediaId;
    /**
     * Set through setState, except on ERROR where it is assigned directly.
     */
    private int state = PlaybackStateCompat.STATE_NONE;
    /**
     * The resume point while no stream is open. It is reset to 0 for a different item or at
     * completion.
     */
    private long position;
    /**
     * True from the player's OPEN event until stop. It decides whether position comes from the
     * player or from the field.
     */
    private boolean opened;

    private LocalPlayback() {
        player.addPlayerEventListener(this);
    }

    public static synchronized LocalPlayback getInstance() {
        if (instance == null)
            instance = new LocalPlayback();
        return instance;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop(boolean notifyListeners) {
        // Read before opened is cleared, so the value comes from the live player rather than from
        // the stale field.
        position = getCurrentStreamPosition();
        opened = false;
        player.close();
        setState(PlaybackStateCompat.STATE_STOPPED, notifyListeners);
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public boolean isConnected() {
        // Always true, because playback runs on this device.
        return true;
    }

    @Override
    public boolean isPlaying() {
        return state == PlaybackStateCompat.STATE_PLAYING;
    }

    @Override
    public long getCurrentStreamPosition() {
        // Example: after pausing at 42000 and then stopping, the field holds 42000 and is returned
        // until a stream opens again.
        return opened ? player.getPosition() : position;
    }

    @Override
    public void setCurrentStreamPosition(long pos) {
        // Only stored; it takes effect at the next OPEN event, which seeks to it.
        position = pos;
    }

    /** Resumes the paused item, or opens the item's stream and plays it from the kept position. */
    @Override
    public void play(MediaSessionCompat.QueueItem item) {
        String mediaId = item.getDescription().getMediaId();
        // The same item with its stream still open, as after pause, is resumed without reopening
        // it.
        if (opened && mediaId.equals(currentMediaId)) {
            player.play();
            return;
        }
        // The same item after stop keeps its saved position, so it resumes rather than restarting.
        if (!mediaId.equals(currentMediaId))
            position = 0;
        currentMediaId = mediaId;
        // The media id holds the provider's key inside it; the key is extracted so the stored
        // metadata with the stream URI can be found.
        MediaMetadataCompat metadata = MediaProvider.getInstance().getMusic(MediaIdHelper.extractMusicIdFromMediaId(mediaId));
        setState(PlaybackStateCompat.STATE_BUFFERING, true);
        // Opening is asynchronous: playback starts in onPlayerEvent when the player reports OPEN.
        player.open(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI));
    }

    @Override
    public void pause() {
        player.pause();
        // Saved so that a later stop or reopen resumes from the paused point.
        position = player.getPosition();
        setState(PlaybackStateCompat.STATE_PAUSED, true);
    }

    @Override
    public void seekTo(long position) {
        this.position = position;
        // Before the stream opens, the seek is only remembered and applied at OPEN.
        if (opened)
            player.seekTo(position);
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void setCurrentMediaId(String mediaId) {
        currentMediaId = mediaId;
    }

    @Override
    public String getCurrentMediaId() {
        return currentMediaId;
    }

    @Override
    public double getPlaybackSpeed() {
        return player.getSpeed();
    }

    @Override
    public PlaybackSourceType getSourceType() {
        return PlaybackSourceType.LOCAL;
    }

    /** The view the video is drawn in; the renderer stand-in draws nothing into it. */
    @Override
    public void setVideoContainer(FrameLayout container) {
        videoContainer = container;
    }

    /** The HSS player's state changes. */
    @Override
    public void onPlayerEvent(HSSPlayer hssPlayer, int what, Map<String, Object> data) {
        // The event's data map carries the new PlayerState under "state"; ERROR also carries a
        // "value" used in the message.
        PlayerState playerState = (PlayerState) data.get("state");
        LogHelper.debug(TAG, "player state ", playerState);
        switch (playerState) {
            case OPEN:
                // Set first, so the position reads that follow go to the live player.
                opened = true;
                // A kept position of 0 skips the seek, so a new item starts at the beginning.
                if (position > 0)
                    player.seekTo(position);
                player.play();
                break;
            case BUFFERING:
                setState(PlaybackStateCompat.STATE_BUFFERING, true);
                break;
            case PLAYING:
                setState(PlaybackStateCompat.STATE_PLAYING, true);
                break;
            case COMPLETED:
                // Reset before the callbacks, so replaying the finished item starts from the
                // beginning.
                position = 0;
                setState(PlaybackStateCompat.STATE_STOPPED, true);
                if (callback != null) {
                    callback.onPlaybackCompleted();
                    callback.onPlaybackEnded();
                }
                break;
            case ERROR:
                // Assigned directly, so onPlaybackStateUpdated is not called; the callback hears
                // of it only through onError.
                state = PlaybackStateCompat.STATE_ERROR;
                if (callback != null)
                    callback.onError("The stream cannot be played (" + data.get("value") + ")");
                break;
            default:
                break;
        }
    }

    /**
     * Callers pass notify false to change the state without telling the callback, as stop does
     * when notifyListeners is false.
     */
    private void setState(int newState, boolean notify) {
        state = newState;
        if (notify && callback != null)
            callback.onPlaybackStateUpdated(newState);
    }
}
