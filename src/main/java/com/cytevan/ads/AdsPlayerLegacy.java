/*
 * Wraps an AdsPlayer built for the HSS player type and offers a call surface shaped like
 * HSSPlayer's. Playback, position and ad-tag calls go to the AdsPlayer, while track, bandwidth,
 * subtitle, header and license calls go straight to the content HSSPlayer inside it. The
 * constructor registers one inner EventDispatcher on both players, so their callbacks all pass
 * through it. The dispatcher forwards each event to a single set-slot listener and to lists of
 * added listeners. It also turns AdsPlayer state changes into MediaPlayer-style prepared,
 * buffering, completion and error callbacks.
 */
package com.cytevan.ads;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.FrameLayout;

import com.cytevan.ads.player.AdsPlayerFactory;
import com.cytevan.ads.player.HSSAdsPlayer;
import com.cytavex.hss.HSSPlayer;
import com.cytavex.hss.HSSSubtitleStyle;
import com.cytavex.hss.IPlayerEventListener;
import com.cytavex.hss.PlayerState;
import com.cytavex.player.LgyPlayer;
import com.cytavex.player.LgyTrack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/** This class serves as a compatibility bridge between the legacy HSSPlayer API
 * and the AdsPlayer API
 */
public class AdsPlayerLegacy {

	/**
	 * Called from the dispatcher for each AdsPlayer onPlayerEvent, with this wrapper as the source
	 * and the event code and data map passed through unchanged.
	 */
	public interface AdsPlayerLegacyListener {
		public void onLegacyEvent(AdsPlayerLegacy p, int what, Map<String, Object> additionalData);
	}

	/**
	 * Created once in the constructor and never replaced; every playback, position, state and ad
	 * call goes through it.
	 */
	private AdsPlayer adsPlayer;

	
    // Listeners for legacy HSSPlayer
	private MediaPlayer.OnInfoListener infoListener = null;
	private ArrayList<MediaPlayer.OnInfoListener> infoListeners = new ArrayList<MediaPlayer.OnInfoListener>();
	private LgyPlayer.ExtraInfoListener extraInfoListener = null;
	private ArrayList<LgyPlayer.ExtraInfoListener> extraInfoListeners = new ArrayList<LgyPlayer.ExtraInfoListener>();
	/**
	 * Where a callback kind has both a single slot (replaced by its setter, cleared by passing
	 * null) and a list, the dispatcher calls the slot first and then each listed listener.
	 */
	private MediaPlayer.OnErrorListener errorListener = null;
	private ArrayList<MediaPlayer.OnErrorListener> errorListeners = new ArrayList<MediaPlayer.OnErrorListener>();
	private MediaPlayer.OnPreparedListener preparedListener = null;
	private ArrayList<MediaPlayer.OnPreparedListener> preparedListeners = new ArrayList<MediaPlayer.OnPreparedListener>();
	private MediaPlayer.OnCompletionListener completionListener = null;
	private ArrayList<MediaPlayer.OnCompletionListener> completionListeners = new ArrayList<MediaPlayer.OnCompletionListener>();
	private MediaPlayer.OnBufferingUpdateListener bufferingListener = null;
	private ArrayList<MediaPlayer.OnBufferingUpdateListener> bufferingListeners = new ArrayList<MediaPlayer.OnBufferingUpdateListener>();
	private LgyPlayer.AdaptiveStreamingListener adaptiveListener = null;
	private ArrayList<LgyPlayer.AdaptiveStreamingListener> adaptiveListeners = new ArrayList<LgyPlayer.AdaptiveStreamingListener>();
	private MediaPlayer.OnVideoSizeChangedListener videoSizeListener = null;
	private ArrayList<MediaPlayer.OnVideoSizeChangedListener> videoSizeListeners = new ArrayList<MediaPlayer.OnVideoSizeChangedListener>();
	
    // Listeners for AdsPlayer
    private ArrayList<AdsPlayerLegacyListener> legacyListeners = new ArrayList<AdsPlayerLegacyListener>();
	/**
	 * A set drops duplicate listeners by equals, and its iteration works on a snapshot, so a
	 * listener may add or remove listeners during dispatch; the ArrayList-based lists get the same
	 * effect by being copied before each dispatch.
	 */
	private CopyOnWriteArraySet<IAdsPlayerListener> adsListeners =
			new CopyOnWriteArraySet<IAdsPlayerListener>();
	/**
	 * Receives the content HSSPlayer's own onPlayerEvent callbacks, unchanged and with the
	 * HSSPlayer as source.
	 */
	private CopyOnWriteArraySet<IPlayerEventListener> playerEventListeners =
			new CopyOnWriteArraySet<IPlayerEventListener>();
	
	// HSS specific code dispatcher
	private EventDispatcher dispatcher;
	// Internal HSSPlayer used by the content player section of the AdsPlayer
	private HSSPlayer hssPlayer;

	public AdsPlayerLegacy(Context context) {
		dispatcher = new EventDispatcher();

		// Set before the AdsPlayer is built; the cast to HSSAdsPlayer below assumes the content
		// player was created as the HSS type chosen here.
		AdsPlayerFactory.setPlayerType(AdsPlayerFactory.PlayerType.HSS);
		adsPlayer = new AdsPlayer(context);
		// With autoplay off, playback starts only on play(); setAutoPlay can switch it back on.
		adsPlayer.setAutoPlayEnabled(false);
		
		// Get the HSSPlayer handling the content
		HSSAdsPlayer contentPlayer = (HSSAdsPlayer)adsPlayer.getContentPlayer();
		// Kept so the forwarding methods can reach content-player features that the AdsPlayer does
		// not expose.
		hssPlayer = (HSSPlayer)contentPlayer.getPlayer();
		// The dispatcher is registered for five content-player listener kinds here, and release()
		// removes the same five.
		hssPlayer.addPlayerEventListener(dispatcher);
		hssPlayer.addExtraInfoListener(dispatcher);
		hssPlayer.addInfoListener(dispatcher);
		hssPlayer.addVideoSizeChangedListener(dispatcher);
		hssPlayer.addAdaptiveStreamingListener(dispatcher);
		
		// This registration feeds the dispatcher's state, time, speed and AdsPlayer event
		// callbacks.
		adsPlayer.addListener(dispatcher);
	}

	/*
	 * HSSPlayer bridge interface
	 * 
	 */
	public void seekTo(long ms) {	
		adsPlayer.seekTo(ms);
	}
	
	/**
	 * Always returns 0, whatever the AdsPlayer does; pausePlayback behaves the same.
	 */
	public int pause() {
		adsPlayer.pause();
		return 0;
	}

	/**
	 * Null is rejected, and a listener already in the list (by equals) is not added twice, so it
	 * is called once per event.
	 */
	public void addLegacyListener(AdsPlayerLegacyListener l) {
		if (l == null) throw new IllegalArgumentException("The listener cannot be null");
		if (!this.legacyListeners.contains(l)) this.legacyListeners.add(l);
	}

	/**
	 * No contains check is needed here because the set itself ignores duplicates.
	 */
	public void addAdsListener(IAdsPlayerListener l) {
		if (l == null) throw new IllegalArgumentException("The listener cannot be null");
		this.adsListeners.add(l);
	}

	public void addErrorListener(MediaPlayer.OnErrorListener l) {
		if (l == null) throw new IllegalArgumentException("The listener cannot be null");
		if (!this.errorListeners.contains(l)) this.errorListeners.add(l);
	}
	
	public void addPlayerEventListener(IPlayerEventListener l) {
		if (l == null) throw new IllegalArgumentException("listener cannot be null");
		this.playerEventListeners.add(l);
	}

	public void addBufferingListener(MediaPlayer.OnBufferingUpdateListener l) {
		if (l == null) throw new IllegalArgumentException("The listener cannot be null");
		if (!this.bufferingListeners.contains(l)) this.bufferingListeners.add(l);
	}

	public void addCompletionListener(MediaPlayer.OnCompletionListener l) {
		if (l == null) throw new IllegalArgumentException("The listener cannot be null");
		if (!this.completionListeners.contains(l)) this.completionListeners.add(l);
	}

	public void addPreparedListener(MediaPlayer.OnPreparedListener l) {
		if (l == null) throw new IllegalArgumentException("The listener cannot be null");
		if (!this.preparedListeners.contains(l)) this.preparedListeners.add(l);
	}
	
	/**
	 * This undoes the constructor's hookups before releasing the AdsPlayer. setSubtitleEventListener(null) is the same
	 * call setSubtitleEventListener uses. The dispatcher is dropped last.
	 */
	public void release() {
		this.hssPlayer.removePlayerEventListener(this.dispatcher);
		this.hssPlayer.removeExtraInfoListener(this.dispatcher);
		this.hssPlayer.removeInfoListener(this.dispatcher);
		this.hssPlayer.removeVideoSizeChangedListener(this.dispatcher);
		this.hssPlayer.removeAdaptiveStreamingListener(this.dispatcher);
		this.hssPlayer.setSubtitleEventListener(null);
		adsPlayer.removeListener(this.dispatcher);
		adsPlayer.release();
		this.dispatcher= null;
	}

	public void close() {
		adsPlayer.close();
	}
	
	/**
	 * Acts on the content HSSPlayer only, and returns whatever it reports.
	 */
	public boolean selectTrack(LgyTrack.TrackType type, int trackNumber) {
		return this.hssPlayer.selectTrack(type, trackNumber);
	}
	
	public void setUrl(String url) {
		adsPlayer.setAdTagUrl(url);
	}


	/**
	 * Replaces the single adaptive-streaming slot; null leaves the slot empty, and the dispatcher
	 * then skips it.
	 */
	public void setAdaptiveStreamingListener(LgyPlayer.AdaptiveStreamingListener l) {
		this.adaptiveListener = l;
	}


	public void setBandwidth(long bps) {
		this.hssPlayer.setBandwidth(bps);
	}

	public void setRequestHeaders(HashMap<String, String> headers) {
		this.hssPlayer.setRequestHeaders(headers);
	}

	public void setSelectedTracks(List<Integer> selectedTracks) {
		this.hssPlayer.setSelectedTracks(selectedTracks);
	}

	public void attachView(FrameLayout videoSurface) {
		this.adsPlayer.attachView(videoSurface, false, null);
	}

	public void setExtraInfoListener(LgyPlayer.ExtraInfoListener l) {
		this.extraInfoListener = l;
	}

	public void setAudioLanguages(ArrayList<String> languages) {
		this.adsPlayer.setAdPlayerHeaders(languages);
	}

	public void setSubtitleLanguages(ArrayList<String> languages) {
		this.adsPlayer.setAdCookies(languages);
	}

	public void setTextLanguages(ArrayList<String> languages) {
		this.adsPlayer.setContentHeaders(languages);
	}

	
	public void setAudioLanguage(String lang) {
		this.hssPlayer.setAudioLanguage(lang);
	}
	
	public void setBufferingListener(MediaPlayer.OnBufferingUpdateListener l) {
		this.bufferingListener = l;
	}

	public void setCompletionListener(MediaPlayer.OnCompletionListener l) {
		this.completionListener = l;
	}

	public void setErrorListener(MediaPlayer.OnErrorListener l) {
		this.errorListener = l;
	}
	
	public void setInfoListener(MediaPlayer.OnInfoListener l) {
		this.infoListener = l;
	}

	public void setPreparedListener(MediaPlayer.OnPreparedListener l) {
		this.preparedListener = l;
	}

	public void setSubtitleEventListener(LgyPlayer.OnSubtitleEventListener l) {
		this.hssPlayer.setSubtitleEventListener(l);
	}
	
	public long getDuration() {
		return this.adsPlayer.getDuration();
	}

	public void setVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener l) {
		this.videoSizeListener = l;
	}

	public long getPosition() {
		return this.adsPlayer.getPosition();
	}

	/**
	 * The key and value pair is handed to the AdsPlayer as a named option.
	 */
	public void setAdHeader(String key, String value) {
		adsPlayer.setOption(key, value);
	}
	
	public double getBandwidthEstimate() {
		return this.hssPlayer.getBandwidthEstimate();
	}


	public void setRequestHeader(String headerField, String headerValue) {
		this.hssPlayer.setRequestHeader(headerField, headerValue);
	}

	public int getTrackCount(LgyTrack.TrackType type) {
		return this.hssPlayer.getTrackCount(type);
	}

	/**
	 * Always returns true; the result of setPosition is not checked.
	 */
	public boolean setPlaybackPosition(long pos) {
		this.adsPlayer.setPosition(pos);
		return true;
	}

	public PlayerState getPlayerState() {
		return this.adsPlayer.getState();
	}

	/**
	 * Overrides the autoplay-off setting made in the constructor.
	 */
	public void setAutoPlay(boolean b) {
		this.adsPlayer.setAutoPlayEnabled(b);
	}

	public LgyTrack[] getTracks() {
		return this.hssPlayer.getTracks();
	}

	public void setSubtitleView(FrameLayout layout) {
		this.hssPlayer.setSubtitleView(layout);
	}

	public int getSelectedTrack() {
		return this.hssPlayer.getSelectedTrack();
	}

	public void setSubtitleStyle(HSSSubtitleStyle style) {
		this.hssPlayer.setSubtitleStyle(style);
	}

	public int getBitrateLevel() {
		return this.hssPlayer.getBitrateLevel();
	}

	public void setAdTagUrl(String tagUrl) {
		this.adsPlayer.setAdTagUrl(tagUrl);
	}

	public void setPlaybackRate(float rate) {
		this.hssPlayer.setPlaybackRate(rate);
	}

	public void setUserAgent(String userAgent) {
		this.hssPlayer.setUserAgent(userAgent);
	}

	/**
	 * Paused means prepared with speed exactly 0; before preparation both isPaused and isPlaying
	 * return false. For example, prepared at speed 1.0 gives isPlaying true and isPaused false.
	 */
	public boolean isPaused() {
		return this.adsPlayer.isPrepared() && this.adsPlayer.getSpeed() == 0f;
	}
	
	public void setLicenseUrl(String licenseUrl) {
		this.hssPlayer.setLicenseUrl(licenseUrl);
	}
	
	public boolean isPlaying() {
		return this.adsPlayer.isPrepared() && this.adsPlayer.getSpeed() > 0f;
	}

	/**
	 * Always returns 0; the AdsPlayer's play gives no status back.
	 */
	public int play() {
		adsPlayer.play();
		return 0;
	}

	public int pausePlayback() {
		adsPlayer.pause();
		return 0;
	}
	
	/**
	 * Internal dispatcher for HSSPlayer events
	 */
	private class EventDispatcher implements 
		LgyPlayer.AdaptiveStreamingListener,
		LgyPlayer.ExtraInfoListener,
		MediaPlayer.OnInfoListener,
		MediaPlayer.OnVideoSizeChangedListener,
		IAdsPlayerListener,
		IPlayerEventListener {

	    /**
	     * Only onStateChanged reads or changes this flag. A BUFFERING state sets it, and the next
	     * PLAYING clears it after sending the 100 percent update.
	     */
	    private boolean buffering = false;
	    
		@Override
		public void onNewAudioLevelSelected(int index, int level) {
	        if (AdsPlayerLegacy.this.adaptiveListener != null) {
	        	AdsPlayerLegacy.this.adaptiveListener.onNewAudioLevelSelected(index, level);
	        }
	        // The list is copied before the loop, so a listener that changes the list during the
	        // callback does not break the iteration.
	        for (LgyPlayer.AdaptiveStreamingListener l : new ArrayList<LgyPlayer.AdaptiveStreamingListener>(AdsPlayerLegacy.this.adaptiveListeners)) {
	        	l.onNewAudioLevelSelected(index, level);
	        }
		}

		@Override
		public void onNewVideoLevelSelected(int index, int level) {
	        if (AdsPlayerLegacy.this.adaptiveListener != null) {
	        	AdsPlayerLegacy.this.adaptiveListener.onNewVideoLevelSelected(index, level);
	        }
	        for (LgyPlayer.AdaptiveStreamingListener l : new ArrayList<LgyPlayer.AdaptiveStreamingListener>(AdsPlayerLegacy.this.adaptiveListeners)) {
	        	l.onNewVideoLevelSelected(index, level);
	        }
		}

		@Override
		public void onExtraInfo(int what, int code, Object obj) {
			if (AdsPlayerLegacy.this.extraInfoListener != null) {
				AdsPlayerLegacy.this.extraInfoListener.onExtraInfo(what, code, obj);
			}
	        for (LgyPlayer.ExtraInfoListener l : new ArrayList<LgyPlayer.ExtraInfoListener>(AdsPlayerLegacy.this.extraInfoListeners)) {
	        	l.onExtraInfo(what, code, obj);
	        }
		}

		/*
		 * New dispatcher for HSSPlayer's original methods being converted to event handler
		 * 
		 */
		
		@Override
		public void onPlayerEvent(HSSPlayer player, int what, Map<String, Object> additionalData) {
			// Iterated directly, because the copy-on-write set already hands out a snapshot.
			for (IPlayerEventListener l : AdsPlayerLegacy.this.playerEventListeners) {
				l.onPlayerEvent(player, what, additionalData);
			}
		}

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {

			if (AdsPlayerLegacy.this.infoListener != null) {
				AdsPlayerLegacy.this.infoListener.onInfo(mp, what, extra);
			}
	        for (MediaPlayer.OnInfoListener l : new ArrayList<MediaPlayer.OnInfoListener>(AdsPlayerLegacy.this.infoListeners)) {
	        	l.onInfo(mp, what, extra);
	        }
	        // Always reports the event as handled; the listeners' own return values are ignored.
	        return true;
		}

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
	        if (AdsPlayerLegacy.this.videoSizeListener != null) {
	        	AdsPlayerLegacy.this.videoSizeListener.onVideoSizeChanged(mp, width, height);
	        }
	        for (MediaPlayer.OnVideoSizeChangedListener l : new ArrayList<MediaPlayer.OnVideoSizeChangedListener>(AdsPlayerLegacy.this.videoSizeListeners)) {
	        	l.onVideoSizeChanged(mp, width, height);
	        }
		}

		@Override
		public void onTimeUpdate(IAdsPlayer player, long position, long total) {
			for (IAdsPlayerListener l : AdsPlayerLegacy.this.adsListeners) {
				l.onTimeUpdate(player, position, total);
			}
		}

		@Override
		public void onStateChanged(IAdsPlayer player, PlayerState state, long value, String extra) {
			// Ads listeners get every state change first, before and apart from the legacy
			// translation below.
			for (IAdsPlayerListener l : AdsPlayerLegacy.this.adsListeners) {
				l.onStateChanged(player, state, value, extra);
			}

			// Only OPEN, PLAYING, COMPLETED, BUFFERING and ERROR produce legacy callbacks; any
			// other state reaches only the ads listeners.
			switch(state) {
				// Legacy callbacks get a null MediaPlayer, so listeners must accept null.
				case OPEN:
					// OPEN is reported as onPrepared.
					if (AdsPlayerLegacy.this.preparedListener != null) {
						AdsPlayerLegacy.this.preparedListener.onPrepared(null);
					}
			        for (MediaPlayer.OnPreparedListener l : new ArrayList<MediaPlayer.OnPreparedListener>(AdsPlayerLegacy.this.preparedListeners)) {
			        	l.onPrepared(null);
			        }
					break;
				case PLAYING:
					// This reports 100 only if a BUFFERING report came first. A plain PLAYING sends
					// no buffering update.
					if (buffering) {
						buffering = false;
						if (AdsPlayerLegacy.this.bufferingListener != null) {
							AdsPlayerLegacy.this.bufferingListener.onBufferingUpdate(null, 100);
						}
				        for (MediaPlayer.OnBufferingUpdateListener l : new ArrayList<MediaPlayer.OnBufferingUpdateListener>(AdsPlayerLegacy.this.bufferingListeners)) {
				        	l.onBufferingUpdate(null, 100);
				        }
					}
					break;
				case COMPLETED:
					// COMPLETED is reported as onCompletion to the slot and then to the list.
					if (AdsPlayerLegacy.this.completionListener != null) {
						AdsPlayerLegacy.this.completionListener.onCompletion(null);
					}
			        for (MediaPlayer.OnCompletionListener l : new ArrayList<MediaPlayer.OnCompletionListener>(AdsPlayerLegacy.this.completionListeners)) {
			        	l.onCompletion(null);
			        }
					break;
				case BUFFERING: {
					buffering = true;
					if (AdsPlayerLegacy.this.bufferingListener != null) {
						// The long value is narrowed with a plain cast and passed as the buffering
						// percent; for example, 45 goes out as 45.
						AdsPlayerLegacy.this.bufferingListener.onBufferingUpdate(null, (int)value);
					}
			        for (MediaPlayer.OnBufferingUpdateListener l : new ArrayList<MediaPlayer.OnBufferingUpdateListener>(AdsPlayerLegacy.this.bufferingListeners)) {
			        	l.onBufferingUpdate(null, (int)value);
			        }
			        break;
				}
				case ERROR: {
					// The extra string must be a decimal integer, or null for a code of 0. With
					// value 100 and extra "-1004", listeners get onError(null, 100, -1004). A
					// non-numeric extra makes parseInt throw NumberFormatException before any
					// error listener is called.
					int fineCode = 0;
					if (extra != null) {
						fineCode = Integer.parseInt(extra);
					}
					if (AdsPlayerLegacy.this.errorListener != null) {
						AdsPlayerLegacy.this.errorListener.onError(null, (int)value, fineCode);
					}
			        for (MediaPlayer.OnErrorListener l : new ArrayList<MediaPlayer.OnErrorListener>(AdsPlayerLegacy.this.errorListeners)) {
			        	l.onError(null, (int)value, fineCode);
			        }
			        break;
				}
			}
		}

		@Override
		public void onSpeedChanged(IAdsPlayer player, double speed) {
			for (IAdsPlayerListener l : AdsPlayerLegacy.this.adsListeners) {
				l.onSpeedChanged(player, speed);
			}
		}

		@Override
		public void onPlayerEvent(IAdsPlayer player, int what, Map<String, Object> additionalData) {
            // Legacy listeners get the wrapper as the source, then ads listeners get the original
            // AdsPlayer.
            for (AdsPlayerLegacyListener l : new ArrayList<AdsPlayerLegacyListener>(AdsPlayerLegacy.this.legacyListeners)) {
            	l.onLegacyEvent(AdsPlayerLegacy.this, what, additionalData);
            }
			for (IAdsPlayerListener l : AdsPlayerLegacy.this.adsListeners) {
				l.onPlayerEvent(player, what, additionalData);
			}
		}
	}
	
	/**
	 * Removing a listener that was never added has no effect.
	 */
	public void removeAdsListener(IAdsPlayerListener l) {
		this.adsListeners.remove(l);
	}
	
	public void removePlayerEventListener(IPlayerEventListener l) {
		this.playerEventListeners.remove(l);
	}
	
	/**
	 * This is the only synchronized method, so concurrent load calls on one wrapper run one at a
	 * time; other calls are not locked.
	 */
	public synchronized void load(String url) {
		adsPlayer.load(url);
	}
}
