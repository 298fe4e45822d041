/*
 * Connects one Playback object with the now-playing queue, the media session and a host service,
 * and reports playback activity to a backend API. Session commands come in through the inner
 * MediaSessionCallback and become handle*Request calls, which read the current item from
 * QueueManager and drive the Playback. The Playback reports back through the Callback methods,
 * which post onto the main thread and rebuild the PlaybackStateCompat handed to the service
 * callback. A one-second tick, started in the constructor and reposting itself, sends periodic
 * progress bookmarks and keep-alive requests. QueueManager.initialize must run before initialize
 * here, because the constructor fetches that instance, and setServiceCallback must be called
 * before any state update reaches the service.
 */
package tv.galderel.vod.mediaplayer.playback;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import tv.galderel.vod.data.DeodApiClient;
import tv.galderel.vod.data.models.api.ApiResponse;
import tv.galderel.vod.data.models.api.PlayerEvent;
import tv.galderel.vod.mediaplayer.model.MediaProvider;
import tv.galderel.vod.mediaplayer.utils.LogHelper;
import tv.galderel.vod.mediaplayer.utils.MediaIdHelper;

public class PlaybackManager implements Playback.Callback {

    private static final String TAG = LogHelper.makeLogTag(PlaybackManager.class);

    private Playback playback;
    /**
     * Single shared instance, created on the first initialize() call and kept for the life of the
     * process.
     */
    private static PlaybackManager instance;
    private PlaybackServiceCallback serviceCallback;
    private MediaSessionCallback sessionCallback;
    private QueueManager queueManager;
    /**
     * Playback callbacks are posted through this handler, so queue changes and service
     * notifications run on the main thread whatever thread the Playback reports from.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept so that switchToPlayback can hand the same video container to the new playback.
     */
    private FrameLayout frameLayout;

    /**
     * Both counters advance on every tick, even while playback is null or not connected, and reset
     * only inside the connected branch. So after 20 disconnected seconds the first connected tick
     * finds both counters past their limits and acts at once.
     */
    private int positionTicks = 0;
    private int keepAliveTicks = 0;
    /**
     * A Handler built without a Looper binds to the Looper of the constructing thread, so
     * initialize() must run on a thread that has one; the ticks then run on that thread.
     */
    Handler tickHandler = new Handler();
    Runnable tickRunnable = new Runnable() {

        @Override
        public void run() {
            // Runnable is called every one second. This is where we check the state of the playback
            // and then send the appropriate events to the API and the host

            // Track the tick count for publishing to API every 15 seconds
            positionTicks++;

            // Track the tick count for publishing to host every 10 seconds
            keepAliveTicks++;

            // Ensure the playback is not null and is connected before doing anything
            if (playback != null && playback.isConnected()) {

                // Grab the vital variables for this stage of the runnable
                String mediaId = playback.getCurrentMediaId();
                // The state and position are read once per tick, so both checks below see the same
                // snapshot.
                int state = playback.getState();
                // This position is in milliseconds; sendTimeEvent converts it to seconds.
                long currentPos = playback.getCurrentStreamPosition();

                // Log every second for debug
                LogHelper.debug(TAG, "Per second runnable called for mediaId: " + mediaId + " state: " + state);

                // API event publish (Every 15 seconds)
                if (positionTicks >= 15) {
                    // Only need to check for paused and playing
                    if (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_PAUSED) {
                        // A "time-changed" bookmark is sent only while playing or paused. Once the
                        // counter reaches 15 it is reset even when nothing was sent (for example
                        // while buffering), so the next attempt is 15 ticks later.
                        sendTimeEvent("time-changed", currentPos);
                    }
                    positionTicks = 0;
                } // End positionTicks plug

                // Host publish (Every 10 seconds)
                if (keepAliveTicks >= 10) {
                    // Only need to check for paused
                    if (state == PlaybackStateCompat.STATE_PAUSED) {
                        // The keep-alive goes only while paused, so the source server hears from
                        // the client at least every 10 seconds while no media is being streamed.
                        sendKeepAlive();
                    }
                    keepAliveTicks = 0;
                } // End keepAliveTicks plug

            } // End !null/isConnected plug

            // Finally, repost runnable in another second for the next iteration
            tickHandler.postDelayed(this, 1000);
        } // End run plug
    };

    /**
     * The context is not used. The manager registers itself as the playback callback and starts
     * the tick loop at once; nothing here removes that loop.
     */
    private PlaybackManager(Context context) {
        this.sessionCallback = new MediaSessionCallback();
        this.queueManager = QueueManager.getInstance();
        this.playback = LocalPlayback.getInstance();
        playback.setCallback(this);
        tickHandler.postDelayed(tickRunnable, 0);
    }

    /**
     * Throws NullPointerException with this message until initialize() has run.
     */
    public static PlaybackManager getInstance() {
        return Objects.requireNonNull(instance, "Please call initialize() before getting the instance.");
    }

    /**
     * Synchronized, so concurrent first calls create only one instance; later calls keep the
     * existing instance and ignore the new context.
     */
    public static synchronized void initialize(Context context) {
        if (context == null) {
            throw new NullPointerException("Provided application context is null");
        }

        if (instance == null) {
            instance = new PlaybackManager(context);
        }
    }

    /**
     * The container is stored as well as passed on, so a playback swapped in later receives the
     * same view.
     */
    public void setFrameLayout(FrameLayout frameLayout) {
        this.frameLayout = frameLayout;
        playback.setVideoContainer(frameLayout);
    }

    public void setServiceCallback(PlaybackServiceCallback serviceCallback) {
        this.serviceCallback = serviceCallback;
    }

    public Playback getPlayback() {
        return playback;
    }

    /**
     * Moves playback to another implementation while keeping the media id and position. The old
     * state is captured first because stopping the old playback changes it. The new playback gets
     * this manager as its callback before start(), so any state it reports early reaches this
     * manager. A negative position is clamped, so -1 becomes 0.
     */
    public void switchToPlayback(Playback playback, boolean resumePlaying) {
        if (playback == null) {
            throw new IllegalArgumentException("Playback cannot be null");
        }

        // Get details from currently played media.
        int oldState = this.playback.getState();
        long currentPosition = this.playback.getCurrentStreamPosition();
        String currentMediaId = this.playback.getCurrentMediaId();

        this.playback.stop(false);
        this.playback.setVideoContainer(null);
        playback.setCallback(this);
        playback.setVideoContainer(frameLayout);
        playback.setCurrentMediaId(currentMediaId);
        playback.setCurrentStreamPosition(currentPosition < 0 ? 0 : currentPosition);
        playback.start();
        // From here on this.playback and the parameter are the same object, so the calls in the
        // switch below act on the new playback.
        this.playback = playback;

        // Buffering, connecting or paused leave the new playback paused. Playing resumes the
        // current queue item when resumePlaying is true and an item exists, pauses when
        // resumePlaying is false, and stops when resumePlaying is true but the queue has no
        // current item. A state of none leaves the new playback as it is.
        switch (oldState) {
            case PlaybackStateCompat.STATE_BUFFERING:
            case PlaybackStateCompat.STATE_CONNECTING:
            case PlaybackStateCompat.STATE_PAUSED:
                playback.pause();
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                MediaSessionCompat.QueueItem currentQueueItem = queueManager.getCurrentQueueItem();
                if (resumePlaying && currentQueueItem != null) {
                    this.playback.play(currentQueueItem);
                } else if (!resumePlaying) {
                    this.playback.pause();
                } else {
                    this.playback.stop(true);
                }
                break;
            case PlaybackStateCompat.STATE_NONE:
                break;
            default:
                LogHelper.debug(TAG, "Default called. Old state is ", oldState);
        }
    }

    /**
     * Builds the state snapshot given to the media session through the service. The same state and
     * position also go to the API as a player event and, when playing or paused, as a bookmark.
     */
    public void updatePlaybackState(String error) {
        LogHelper.debug(TAG, "updatePlaybackState() playback state: "+ playback.getState() + " error: ", error);
        long position = PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN;
        // While the playback is not connected, the position stays PLAYBACK_POSITION_UNKNOWN.
        if (playback != null && playback.isConnected()) {
            position = playback.getCurrentStreamPosition();
        }

        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(getAvailableActions());

        int state = playback.getState();

        float speed = (float) playback.getPlaybackSpeed();

        // If there is an error message, send it to the playback state:
        if (error != null) {
            stateBuilder.setErrorMessage(PlaybackStateCompat.ERROR_CODE_UNKNOWN_ERROR, error);
            // A non-null error replaces the real state with STATE_ERROR, so the player event below
            // reports "error" and reportStateToApi sends nothing.
            state = PlaybackStateCompat.STATE_ERROR;
        }
        stateBuilder.setState(state, position, speed, SystemClock.elapsedRealtime());

        // Send event to API for state tracking
        String sourceType = "android";
        // The platform becomes "android-local" or "android-remote"; any other source type leaves
        // plain "android".
        if (playback.getSourceType() == Playback.PlaybackSourceType.LOCAL) {
            sourceType += "-local";
         } else if (playback.getSourceType() == Playback.PlaybackSourceType.REMOTE) {
            sourceType += "-remote";
        }
        // Duration and bitrate are not known here, so they are passed as null.
        sendPlayerEvent(sourceType, state, position, null, null, error);

        // Report state to API
        reportStateToApi(state, position);

        // Set the activeQueueItemId if the current index is valid.
        MediaSessionCompat.QueueItem currentMusic = queueManager.getCurrentQueueItem();
        if (currentMusic != null) {
            // The session marks the current queue item as active only when the current index
            // points to a playable item.
            stateBuilder.setActiveQueueItemId(currentMusic.getQueueId());
        }

        // serviceCallback is called without a null check, so setServiceCallback must have run
        // before the first state update.
        serviceCallback.onPlaybackStateChanged(stateBuilder.build());

        // The notification is refreshed only in the two states that have a visible play or pause
        // control.
        if (state == PlaybackStateCompat.STATE_PLAYING ||
                state == PlaybackStateCompat.STATE_PAUSED) {
            serviceCallback.onNotificationUpdate();
        }
    }

    /**
     * Only playing and paused produce a bookmark ("play" and "pause"). Because updatePlaybackState
     * calls this on every update, repeated updates in the same state send repeated bookmarks.
     */
    public void reportStateToApi(int state, long pos) {
        String eventName = null;
        switch (state) {
            case PlaybackStateCompat.STATE_PLAYING:
                // Fire a play
                eventName = "play";
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                // Fire a pause
                eventName = "pause";
                break;
        }

        if (eventName != null) {
            sendTimeEvent(eventName, pos);
        }
    }

    /**
     * Sends a progress event for the current queue item; does nothing when there is none, or when
     * it has no play session (a download played from its file).
     */
    public void sendTimeEvent(String event, long pos) {
        // Get the current mediaId
        MediaSessionCompat.QueueItem currentQueueItem = queueManager.getCurrentQueueItem();
        if (currentQueueItem == null) {
            return;
        }
        // Metadata is looked up by the music id taken from the queue item's media id; the lookup
        // result is used without a null check.
        String mediaId = currentQueueItem.getDescription().getMediaId();

        // Get current mediaMetadata from MediaProvider
        MediaMetadataCompat mediaMetadata = MediaProvider.getInstance().getMusic(MediaIdHelper.extractMusicIdFromMediaId(mediaId));

        // Grab the details from the mediaMetadata to send back to API
        String playSessionId = mediaMetadata.getString("__SESSION_ID__");
        // The asset id is stored as a long in the metadata and narrowed to int for the API.
        int assetId = (int) mediaMetadata.getLong("__ASSET_ID__");
        String videoRole = mediaMetadata.getString("__VIDEO_ROLE__");
        String serviceType = mediaMetadata.getString("__SERVICE_TYPE__");
        // The session-id check runs after the other keys are read. When the id is present, the
        // position goes out in seconds as a double, so 93500 ms becomes 93.5.
        if (playSessionId == null) {
            return;
        }

        // Position is sent in seconds
        DeodApiClient.getApi().addBookmark(assetId, videoRole, event, serviceType, playSessionId, pos / 1000.0, 0.0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                })
                .subscribe(new Observer<ApiResponse>() {
                    // The request runs on the io scheduler and reports back on the main thread;
                    // success, errors and the response body are all ignored.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(ApiResponse apiResponse) {

                    }
                });
    }

    @Override
    public void onCurrentMediaIdChanged(final String mediaId) {
        LogHelper.debug(TAG, "setCurrentMediaId() mediaId: ", mediaId);
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                queueManager.setQueueFromMusic(mediaId);
            }
        });
    }

    @Override
    public void onPlaybackCompleted() {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                serviceCallback.onPlaybackCompleted();
            }
        });
    }

    @Override
    public void onPlaybackEnded() {
        // At the end of an item, playback moves one step forward and plays the next item, then
        // publishes its metadata. On the last item, skipQueuePosition(1) returns false and
        // playback stops without an error.
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (queueManager.skipQueuePosition(1)) {
                    handlePlayRequest();
                    queueManager.updateMetadata();
                } else {
                    handleStopRequest(null);
                }
            }
        }) ;
    }

    @Override
    public void onPlaybackStateUpdated(int newState) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                updatePlaybackState(null);
            }
        });
    }

    @Override
    public void onPlaybackProgressed() {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                queueManager.updateMetadata();
            }
        });
    }

    /**
     * Sends a GET to "<source>/keepalive", where the source is the "__SOURCE__" string stored in
     * the current item's metadata. A new client is built on each call, with 10-second connect and
     * 15-second read timeouts.
     */
    public void sendKeepAlive() {
        // Get the current mediaId
        MediaSessionCompat.QueueItem currentQueueItem = queueManager.getCurrentQueueItem();
        if (currentQueueItem == null) {
            return;
        }
        String mediaId = currentQueueItem.getDescription().getMediaId();

        // Get current mediaMetadata from MediaProvider
        MediaMetadataCompat mediaMetadata = MediaProvider.getInstance().getMusic(MediaIdHelper.extractMusicIdFromMediaId(mediaId));
        String server = mediaMetadata.getString("__SOURCE__");

        try {
            // Configure okHttpClient
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10000, TimeUnit.MILLISECONDS)
                    .readTimeout(15000, TimeUnit.MILLISECONDS)
                    .build();

            // Configure request
            Request request = new Request.Builder()
                    .url(server + "/keepalive")
                    .get()
                    .build();

            // Send okHttpClient request
            okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    // Log response for debug
                    LogHelper.debug(TAG, "SendKeepAlive onResponse(): " + response.toString());
                    // The response body is never read, so closing it is what releases the
                    // connection.
                    response.close();
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    LogHelper.warn(TAG, "SendKeepAlive onFailure(): " + e.toString());
                }
            });
        } catch (Exception e) {
            LogHelper.error(TAG, "SendKeepAlive(): " + e.toString());
        }
    }

    /**
     * Maps the playback state to an API event type and posts it with the session, asset, role and
     * entitlement from the current item's metadata. Paused maps to "paused" here, not the "pause"
     * used for bookmarks, and connecting counts as "buffering".
     */
    public void sendPlayerEvent(String platformType, int state, long pos, Integer duration, String bitrate, String error) {
        // Get the current mediaId
        MediaSessionCompat.QueueItem currentQueueItem = queueManager.getCurrentQueueItem();
        if (currentQueueItem == null) {
            return;
        }
        String mediaId = currentQueueItem.getDescription().getMediaId();

        // Get current mediaMetadata from MediaProvider
        MediaMetadataCompat mediaMetadata = MediaProvider.getInstance().getMusic(MediaIdHelper.extractMusicIdFromMediaId(mediaId));

        // Get the playSessionId from mediaMetadata (if missing do not send event)
        String playSessionId = mediaMetadata.getString("__SESSION_ID__");
        // getLong returns 0 when the key is missing, and asset id 0 stops the event in the check
        // below.
        int assetId = (int) mediaMetadata.getLong("__ASSET_ID__");
        String videoRole = mediaMetadata.getString("__VIDEO_ROLE__");
        long entitlementId = mediaMetadata.getLong("__ENTITLEMENT_ID__");

        String eventType = null;
        switch (state) {
            case PlaybackStateCompat.STATE_NONE:
                LogHelper.debug(TAG, "STATE_NONE " + playSessionId);
                eventType = "idle";
                break;
            case PlaybackStateCompat.STATE_BUFFERING:
                LogHelper.debug(TAG, "STATE_BUFFERING " + playSessionId);
                eventType = "buffering";
                break;
            // The skipping, fast-forward and rewind states only log; eventType stays null, so no
            // event is sent for them.
            case PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS:
                LogHelper.debug(TAG, "STATE_SKIPPING_TO_PREVIOUS " + playSessionId);
                break;
            case PlaybackStateCompat.STATE_CONNECTING:
                LogHelper.debug(TAG, "STATE_CONNECTING " + playSessionId);
                eventType = "buffering";
                break;
            case PlaybackStateCompat.STATE_SKIPPING_TO_NEXT:
                LogHelper.debug(TAG, "STATE_SKIPPING_TO_NEXT " + playSessionId);
                break;
            case PlaybackStateCompat.STATE_FAST_FORWARDING:
                LogHelper.debug(TAG, "STATE_FAST_FORWARDING " + playSessionId);
                break;
            case PlaybackStateCompat.STATE_REWINDING:
                LogHelper.debug(TAG, "STATE_REWINDING " + playSessionId);
                break;
            case PlaybackStateCompat.STATE_SKIPPING_TO_QUEUE_ITEM:
                LogHelper.debug(TAG, "STATE_SKIPPING_TO_QUEUE_ITEM " + playSessionId);
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                // Fire a play
                eventType = "play";
                LogHelper.debug(TAG, "STATE_PLAYING " + playSessionId);
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                // Fire a pause
                eventType = "paused";
                LogHelper.debug(TAG, "STATE_PAUSED " + playSessionId);
                break;
            case PlaybackStateCompat.STATE_STOPPED:
                // Fire a stop
                eventType = "stopped";
                LogHelper.debug(TAG, "STATE_STOPPED " + playSessionId);
                break;
            case PlaybackStateCompat.STATE_ERROR:
                // Fire an error
                eventType = "error";
                LogHelper.debug(TAG, "STATE_ERROR " + playSessionId);
                break;
        }

        // Check for important variables and event type, if any are missing do not send event. Simply return.
        if (playSessionId == null || eventType == null || assetId == 0) {
            return;
        }

        // Get the current timestamp
        long timestamp = System.currentTimeMillis();

        // Grab the entitlementId if it exists
        Long sentEntitlementId = null;
        // An entitlement id of 0 counts as absent and is sent as null.
        if (entitlementId != 0) {
            sentEntitlementId = entitlementId;
        }

        PlayerEvent playerEvent = new PlayerEvent(playSessionId, platformType, eventType, assetId, videoRole, sentEntitlementId, pos, duration, bitrate, error);
        Log.d(TAG, "PLAYER EVENT: " + playerEvent.event + " assetId: " + playerEvent.assetId + " pos: " + playerEvent.position);
        // The timestamp is wall-clock milliseconds taken just before the call. As with bookmarks,
        // the result and any failure are ignored.
        DeodApiClient.getApi()
                .postPlayerEvent(playerEvent.playSessionId, playerEvent.platform, playerEvent.assetId, playerEvent.videoRole, playerEvent.entitlementId, timestamp, playerEvent.event, playerEvent.position, playerEvent.duration, playerEvent.bitrate, playerEvent.error)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                })
                .subscribe(new Observer<ApiResponse>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(ApiResponse apiResponse) {

                    }
                });
    }

    @Override
    public void onError(final String error) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                updatePlaybackState(error);
            }
        });
    }

    public MediaSessionCompat.Callback getSessionCallback() {
        return sessionCallback;
    }

    /**
     * Returns null when the current item is the last one or the queue is empty.
     */
    public MediaSessionCompat.QueueItem getNextQueueItem() {
        return queueManager.getNextQueueItem();
    }

    public void handlePauseRequest() {
        LogHelper.debug(TAG, "handlePauseRequest() playback state: "+ playback.getState());
        // Pausing while not playing does nothing, and no state update is sent from here.
        if (playback.isPlaying()) {
            playback.pause();
        }
    }

    // Stops playback and notifies the service
    public void handleStopRequest(String withError) {
        LogHelper.debug(TAG, "handleStopRequest() playback state: "+ playback.getState() + " error: ", withError);
        // The service is told to stop before the final state (stopped, or error when withError is
        // set) is published.
        playback.stop(true);
        serviceCallback.onServiceStop();
        updatePlaybackState(withError);
    }

    // Starts or resumes playback of the current queue item
    public void handlePlayRequest() {
        LogHelper.debug(TAG, "handlePlayRequest() playback state: " + playback.getState());
        // Get the current queue from the queueManager
        MediaSessionCompat.QueueItem queueItem = queueManager.getCurrentQueueItem();
        // With no current queue item, nothing happens and the service is not told about a play
        // request.
        if (queueItem != null) {
            // The service is notified before play() is called on the playback.
            serviceCallback.onPlayRequested();
            playback.play(queueItem);
        }
    }

    /**
     * PLAY_PAUSE and PLAY_FROM_MEDIA_ID are always offered; skip actions depend on the neighbours
     * of the current item. For example, playing the middle item of three adds next, previous and
     * pause.
     */
    private long getAvailableActions() {
        long actions = PlaybackStateCompat.ACTION_PLAY_PAUSE |
                PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID;
        if (queueManager.hasNext()) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        }

        if (queueManager.hasPrevious()) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        }

        if (playback.isPlaying()) {
            actions |= PlaybackStateCompat.ACTION_PAUSE;
        } else {
            actions |= PlaybackStateCompat.ACTION_PLAY;
        }
        return actions;
    }


    /**
     * Turns media-session commands into calls on the shared queue and playback.
     */
    private class MediaSessionCallback extends MediaSessionCompat.Callback {

        @Override
        public void onPlay() {
            LogHelper.debug(TAG, "MediaSessionCallback.onPlay()");
            handlePlayRequest();
        }

        @Override
        public void onSkipToQueueItem(long queueId) {
            LogHelper.debug(TAG, "MediaSessionCallback.onSkipToQueueItem() queueId: " + queueId);
            // Only moves the current index; an unknown id leaves it unchanged, and playback does
            // not start until a play request.
            queueManager.setCurrentItemById(queueId);
            queueManager.updateMetadata();
        }

        @Override
        public void onSeekTo(long position) {
            LogHelper.debug(TAG, "MediaSessionCallback.onSeekTo() position: ", position);
            playback.seekTo((int) position);
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            LogHelper.debug(TAG, "MediaSessionCallback.onPlayFromMediaId() mediaId: ", mediaId, "  extras: ",
                    extras);
            // The queue is rebuilt first so that handlePlayRequest finds the requested item as the
            // current one.
            queueManager.setQueueFromMusic(mediaId);
            handlePlayRequest();
        }

        @Override
        public void onPause() {
            LogHelper.debug(TAG, "MediaSessionCallback.onPause() playback state: "+ playback.getState());
            handlePauseRequest();
        }

        @Override
        public void onStop() {
            LogHelper.debug(TAG, "MediaSessionCallback.onStop() playback state: "+ playback.getState());
            handleStopRequest(null);
        }

        @Override
        public void onSkipToNext() {
            LogHelper.debug(TAG, "MediaSessionCallback.onSkipToNext()");
            // Past the last item, playback stops with an error message, so the session shows
            // STATE_ERROR. Metadata is published in both branches.
            if (queueManager.skipQueuePosition(1)) {
                handlePlayRequest();
            } else {
                handleStopRequest("Cannot skip to next");
            }
            queueManager.updateMetadata();
        }

        @Override
        public void onSkipToPrevious() {
            // From the first item, the index is clamped to 0 and the call succeeds, so "previous"
            // replays the first item instead of stopping.
            if (queueManager.skipQueuePosition(-1)) {
                handlePlayRequest();
            } else {
                handleStopRequest("Cannot skip to previous");
            }
            queueManager.updateMetadata();
        }

    }

    /**
     * Implemented by the host service; every method is called on the main thread or on the thread
     * that calls the handle*Request methods.
     */
    public interface PlaybackServiceCallback {
        void onPlaybackStateChanged(PlaybackStateCompat newState);
        void onPlaybackCompleted();
        void onPlayRequested();
        void onNotificationUpdate();
        void onServiceStop();
    }

    /**
     * Always true; it reflects no playback or queue state.
     */
    public boolean isReady() {
        return true;
    }
}
