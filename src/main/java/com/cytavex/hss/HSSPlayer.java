/*
 * Wraps an LgyPlayer core: playback calls go straight to it, and its state changes come back
 * through onStateChanged, which fans each change out to the registered listeners. The listeners
 * sit in copy-on-write sets, so one added twice is held once and the sets may change during a
 * callback. Track queries read the core's track array on every call. Headers, user agent, licence
 * url, audio language, subtitle view, subtitle style and the selected track list are only stored,
 * while the bandwidth is also returned by getBandwidthEstimate.
 */
package com.cytavex.hss;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.FrameLayout;

import com.cytavex.player.LgyPlayer;
import com.cytavex.player.LgyTrack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The SDK's streaming player over the renderer core (LgyPlayer). Every state change reaches the
 * IPlayerEventListeners as EVENT_STATE_CHANGED with "state" (PlayerState), "value" (Long) and
 * "extra" (String); buffering start/end also reach the OnInfoListeners (MEDIA_INFO_BUFFERING_*).
 * Headers, user agent, licence url, languages and subtitle settings are kept for the renderer;
 * its stand-in fetches and draws nothing, so it reads none of them.
 */
public class HSSPlayer implements LgyPlayer.StateListener {

	/**
	 * Value of the what argument in every IPlayerEventListener call made from onStateChanged.
	 */
	public static final int EVENT_STATE_CHANGED = 1;

	/**
	 * Passing this makes the player the core's state listener, so the core reports to
	 * onStateChanged.
	 */
	private final LgyPlayer core = new LgyPlayer(this);
	private final CopyOnWriteArraySet<IPlayerEventListener> eventListeners = new CopyOnWriteArraySet<IPlayerEventListener>();
	private final CopyOnWriteArraySet<LgyPlayer.AdaptiveStreamingListener> adaptiveListeners = new CopyOnWriteArraySet<LgyPlayer.AdaptiveStreamingListener>();
	private final CopyOnWriteArraySet<LgyPlayer.ExtraInfoListener> extraInfoListeners = new CopyOnWriteArraySet<LgyPlayer.ExtraInfoListener>();
	private final CopyOnWriteArraySet<MediaPlayer.OnInfoListener> infoListeners = new CopyOnWriteArraySet<MediaPlayer.OnInfoListener>();
	private final CopyOnWriteArraySet<MediaPlayer.OnVideoSizeChangedListener> sizeListeners = new CopyOnWriteArraySet<MediaPlayer.OnVideoSizeChangedListener>();

	private LgyPlayer.OnSubtitleEventListener subtitleListener;
	private HashMap<String, String> requestHeaders = new HashMap<String, String>();
	private String userAgent;
	private String licenseUrl;
	private String audioLanguage;
	private long bandwidth;
	private List<Integer> selectedTracks = new ArrayList<Integer>();
	private int selectedTrack;
	private FrameLayout subtitleView;
	private HSSSubtitleStyle subtitleStyle;

	/**
	 * The context is not kept.
	 */
	public HSSPlayer(Context context) {
	}

	public void open(String url) {
		core.open(url);
	}

	public void play() {
		core.play();
	}

	public void pause() {
		core.pause();
	}

	public void seekTo(long ms) {
		core.seekTo(ms);
	}

	public void close() {
		core.close();
	}

	public PlayerState getState() {
		return core.getState();
	}

	public long getPosition() {
		return core.getPosition();
	}

	public long getDuration() {
		return core.getDuration();
	}

	/** 0 when not playing, else the playback rate. */
	public double getSpeed() {
		// While the core is not running the speed reads 0; for example, paused at rate 1.5 gives
		// 0.
		return core.isRunning() ? core.getRate() : 0;
	}

	@Override
	public void onStateChanged(PlayerState state, long value, String extra) {
		// A new map for each change; the value is boxed as a Long and the extra may be null.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("state", state);
		data.put("value", value);
		data.put("extra", extra);
		for (IPlayerEventListener l : eventListeners) {
			l.onPlayerEvent(this, EVENT_STATE_CHANGED, data);
		}
		// BUFFERING maps to MEDIA_INFO_BUFFERING_START and PLAYING to MEDIA_INFO_BUFFERING_END;
		// any other state gives 0, and then the loop below walks an empty list, so the info
		// listeners hear nothing.
		int info = state == PlayerState.BUFFERING ? MediaPlayer.MEDIA_INFO_BUFFERING_START
				: state == PlayerState.PLAYING ? MediaPlayer.MEDIA_INFO_BUFFERING_END : 0;
		for (MediaPlayer.OnInfoListener l : info == 0 ? new ArrayList<MediaPlayer.OnInfoListener>() : infoListeners) {
			// No MediaPlayer stands behind this player, so null is passed as the player and 0 as
			// the extra.
			l.onInfo(null, info, 0);
		}
		// On OPEN each adaptive listener hears video level getBitrateLevel() (0) and audio level
		// 0.
		if (state == PlayerState.OPEN) {
			for (LgyPlayer.AdaptiveStreamingListener l : adaptiveListeners) {
				l.onNewVideoLevelSelected(0, getBitrateLevel());
				l.onNewAudioLevelSelected(0, 0);
			}
		}
	}

	public void addPlayerEventListener(IPlayerEventListener l) {
		eventListeners.add(l);
	}

	public void addAdaptiveStreamingListener(LgyPlayer.AdaptiveStreamingListener l) {
		adaptiveListeners.add(l);
	}

	public void addExtraInfoListener(LgyPlayer.ExtraInfoListener l) {
		extraInfoListeners.add(l);
	}

	public void addInfoListener(MediaPlayer.OnInfoListener l) {
		infoListeners.add(l);
	}

	public void addVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener l) {
		sizeListeners.add(l);
	}

	public void removePlayerEventListener(IPlayerEventListener l) {
		eventListeners.remove(l);
	}

	public void removeAdaptiveStreamingListener(LgyPlayer.AdaptiveStreamingListener l) {
		adaptiveListeners.remove(l);
	}

	public void removeExtraInfoListener(LgyPlayer.ExtraInfoListener l) {
		extraInfoListeners.remove(l);
	}

	public void removeInfoListener(MediaPlayer.OnInfoListener l) {
		infoListeners.remove(l);
	}

	public void removeVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener l) {
		sizeListeners.remove(l);
	}

	/** Null removes it. */
	public void setSubtitleEventListener(LgyPlayer.OnSubtitleEventListener l) {
		subtitleListener = l;
	}

	/** True when the stream has that track. */
	public boolean selectTrack(LgyTrack.TrackType type, int trackNumber) {
		// Linear search. The stored index points into the array that getTracks returns and is not
		// the track number; when nothing matches, the former selection stays and the method
		// returns false.
		LgyTrack[] tracks = core.getTracks();
		for (int i = 0; i < tracks.length; i++) {
			if (tracks[i].type == type && tracks[i].index == trackNumber) {
				selectedTrack = i;
				return true;
			}
		}
		return false;
	}

	/** The bitrate limit in bits per second. */
	public void setBandwidth(long bps) {
		bandwidth = bps;
	}

	public void setRequestHeaders(HashMap<String, String> headers) {
		// The map is copied, so later changes to the caller's map do not reach the player.
		requestHeaders = new HashMap<String, String>(headers);
	}

	public void setSelectedTracks(List<Integer> tracks) {
		// The list is copied in the same way as the headers.
		selectedTracks = new ArrayList<Integer>(tracks);
	}

	public void setAudioLanguage(String lang) {
		audioLanguage = lang;
	}

	/** The core reads nothing, so only the limit that was set. */
	public double getBandwidthEstimate() {
		// Returns the value given to setBandwidth, or 0 if it was never called.
		return bandwidth;
	}

	public void setRequestHeader(String field, String value) {
		// Adds or overwrites one entry in the current map, including a map installed by
		// setRequestHeaders.
		requestHeaders.put(field, value);
	}

	public int getTrackCount(LgyTrack.TrackType type) {
		int n = 0;
		for (LgyTrack t : core.getTracks()) {
			if (t.type == type) {
				n++;
			}
		}
		return n;
	}

	public LgyTrack[] getTracks() {
		return core.getTracks();
	}

	public void setSubtitleView(FrameLayout layout) {
		subtitleView = layout;
	}

	public void setSubtitleStyle(HSSSubtitleStyle style) {
		subtitleStyle = style;
	}

	/** Index in getTracks() of the track last selected. */
	public int getSelectedTrack() {
		// Stays 0 until selectTrack finds a match.
		return selectedTrack;
	}

	public void setPlaybackRate(float rate) {
		core.setRate(rate);
	}

	/** The core has one level. */
	public int getBitrateLevel() {
		// Always 0. This is also the level sent to the adaptive listeners on OPEN.
		return 0;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public void setLicenseUrl(String licenseUrl) {
		this.licenseUrl = licenseUrl;
	}
}
