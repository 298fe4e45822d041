package tv.galderel.vod.mediaplayer.playback;

import android.support.v4.media.session.MediaSessionCompat;
import android.widget.FrameLayout;

/** A player that PlaybackManager drives; its states are PlaybackStateCompat's. */
public interface Playback {

    enum PlaybackSourceType {
        LOCAL, REMOTE
    }

    void start();

    /** Stops and keeps the position; with notifyListeners the callback hears of the new state. */
    void stop(boolean notifyListeners);

    int getState();

    boolean isConnected();

    boolean isPlaying();

    long getCurrentStreamPosition();

    void setCurrentStreamPosition(long pos);

    void play(MediaSessionCompat.QueueItem item);

    void pause();

    void seekTo(long position);

    void setCallback(Callback callback);

    void setCurrentMediaId(String mediaId);

    String getCurrentMediaId();

    double getPlaybackSpeed();

    PlaybackSourceType getSourceType();

    void setVideoContainer(FrameLayout container);

    interface Callback {
        void onCurrentMediaIdChanged(String mediaId);

        void onPlaybackCompleted();

        void onPlaybackEnded();

        void onPlaybackStateUpdated(int newState);

        void onPlaybackProgressed();

        void onError(String error);
    }
}
