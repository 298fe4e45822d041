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

	public static final int EVENT_STATE_CHANGED = 1;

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
		return core.isRunning() ? core.getRate() : 0;
	}

	@Override
	public void onStateChanged(PlayerState state, long value, String extra) {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("state", state);
		data.put("value", value);
		data.put("extra", extra);
		for (IPlayerEventListener l : eventListeners) {
			l.h(this, EVENT_STATE_CHANGED, data);
		}
		int info = state == PlayerState.BUFFERING ? MediaPlayer.MEDIA_INFO_BUFFERING_START
				: state == PlayerState.PLAYING ? MediaPlayer.MEDIA_INFO_BUFFERING_END : 0;
		for (MediaPlayer.OnInfoListener l : info == 0 ? new ArrayList<MediaPlayer.OnInfoListener>() : infoListeners) {
			l.onInfo(null, info, 0);
		}
		if (state == PlayerState.OPEN) {
			for (LgyPlayer.AdaptiveStreamingListener l : adaptiveListeners) {
				l.onNewVideoLevelSelected(0, p0());
				l.onNewAudioLevelSelected(0, 0);
			}
		}
	}

	// listeners: J0/x1 player events, K0/y1 adaptive streaming, L0/z1 extra info, M0/A1 info, N0/B1 video size
	public void J0(IPlayerEventListener l) {
		eventListeners.add(l);
	}

	public void K0(LgyPlayer.AdaptiveStreamingListener l) {
		adaptiveListeners.add(l);
	}

	public void L0(LgyPlayer.ExtraInfoListener l) {
		extraInfoListeners.add(l);
	}

	public void M0(MediaPlayer.OnInfoListener l) {
		infoListeners.add(l);
	}

	public void N0(MediaPlayer.OnVideoSizeChangedListener l) {
		sizeListeners.add(l);
	}

	public void x1(IPlayerEventListener l) {
		eventListeners.remove(l);
	}

	public void y1(LgyPlayer.AdaptiveStreamingListener l) {
		adaptiveListeners.remove(l);
	}

	public void z1(LgyPlayer.ExtraInfoListener l) {
		extraInfoListeners.remove(l);
	}

	public void A1(MediaPlayer.OnInfoListener l) {
		infoListeners.remove(l);
	}

	public void B1(MediaPlayer.OnVideoSizeChangedListener l) {
		sizeListeners.remove(l);
	}

	/** setSubtitleEventListener; null removes it. */
	public void g1(LgyPlayer.OnSubtitleEventListener l) {
		subtitleListener = l;
	}

	/** selectTrack: true when the stream has that track. */
	public boolean R0(LgyTrack.TrackType type, int trackNumber) {
		LgyTrack[] tracks = core.getTracks();
		for (int i = 0; i < tracks.length; i++) {
			if (tracks[i].type == type && tracks[i].index == trackNumber) {
				selectedTrack = i;
				return true;
			}
		}
		return false;
	}

	/** setBandwidth: the bitrate limit in bits per second. */
	public void T0(long bps) {
		bandwidth = bps;
	}

	/** setRequestHeaders */
	public void U0(HashMap<String, String> headers) {
		requestHeaders = new HashMap<String, String>(headers);
	}

	/** setSelectedTracks */
	public void V0(List<Integer> tracks) {
		selectedTracks = new ArrayList<Integer>(tracks);
	}

	/** setAudioLanguage */
	public void Z0(String lang) {
		audioLanguage = lang;
	}

	/** getBandwidthEstimate: the core reads nothing, so only the limit that was set. */
	public double j0() {
		return bandwidth;
	}

	/** setRequestHeader */
	public void j1(String field, String value) {
		requestHeaders.put(field, value);
	}

	/** getTrackCount */
	public int k0(LgyTrack.TrackType type) {
		int n = 0;
		for (LgyTrack t : core.getTracks()) {
			if (t.type == type) {
				n++;
			}
		}
		return n;
	}

	/** getTracks */
	public LgyTrack[] m0() {
		return core.getTracks();
	}

	/** setSubtitleView */
	public void m1(FrameLayout layout) {
		subtitleView = layout;
	}

	/** setSubtitleStyle */
	public void n1(HSSSubtitleStyle style) {
		subtitleStyle = style;
	}

	/** getSelectedTrack: index in m0() of the track last selected. */
	public int o0() {
		return selectedTrack;
	}

	/** setPlaybackRate */
	public void o1(float rate) {
		core.setRate(rate);
	}

	/** getBitrateLevel: the core has one level. */
	public int p0() {
		return 0;
	}

	/** setUserAgent */
	public void p1(String userAgent) {
		this.userAgent = userAgent;
	}

	/** setLicenseUrl */
	public void r1(String licenseUrl) {
		this.licenseUrl = licenseUrl;
	}
}
