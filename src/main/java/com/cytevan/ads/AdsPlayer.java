/*
 * Plays a content stream with ads inserted, using one content player, two video ad players and two
 * image ad players. Each ad type alternates between its A and B player, so the following ad can
 * load while the current one plays. Ad tunnels come either from an ad tag URL, requested through
 * adsManager once the content opens and then handed to adsController, or from the content stream
 * itself through an ADS_LOADED player event. Content time updates preload and start tunnels, and
 * ad player state callbacks step through the ads and hand control back to the content. Mutable
 * state is guarded by stateLock, view swaps run on the main thread, and listener notifications are
 * queued on AdsExecutor.
 */
package com.cytevan.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.FrameLayout;

import com.cytevan.ads.event.AdsError;
import com.cytevan.ads.event.AdsEvent;
import com.cytevan.ads.event.EventCode;
import com.cytevan.ads.event.EventType;
import com.cytevan.ads.model.IAd;
import com.cytevan.ads.model.IAdTunnel;
import com.cytevan.ads.player.AdsPlayerFactory;
import com.cytevan.ads.player.ImageAdsPlayer;
import com.cytavex.hss.HSSLog;
import com.cytavex.hss.PlayerState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Implementation of a player supporting ads
 */
public final class AdsPlayer implements IAdsPlayer, IAdsPlayerListener,
		AdsEventListener, AdsManagerListener, ClickController.Listener {

    /**
     * Logs the library version once, when the class is first loaded.
     */
    static 
    {
        HSSLog.info(AdsPlayer.class.getName(), "cytevan ads "+AdsPlayer.getVersion());
    } 
	// state, guarded by stateLock
	private String sourceUrl;
	/**
	 * Set to 1 by play and to 0 by pause and reset; seeks and tunnel ends restart the content only
	 * when this is above 0.
	 */
	private double speed;
	/**
	 * Set by doSeek so that onContentProgress drops the next content time update once, then clears
	 * the flag.
	 */
	private boolean skipPositionUpdate;
	/**
	 * Set on the first content OPEN; until then, ad states, speed changes, time updates and
	 * content states past OPEN are ignored.
	 */
	private boolean streamLoaded;
	/**
	 * True once the current tunnel has been asked to play, which can happen before its first ad
	 * player has opened.
	 */
	private boolean adStarted;
	/**
	 * True once preloadCurrentAd has run for the current tunnel, so the load position does not
	 * trigger it again.
	 */
	private boolean tunnelLoaded;
	/**
	 * With stream tunnels this means the content position is inside the tunnel; otherwise it means
	 * the content has been interrupted and START_AD_TUNNEL has been sent.
	 */
	private boolean tunnelInterrupted;
	/**
	 * The three quartile flags make each quartile tracker fire at most once per ad; resetAdFlags
	 * clears them whenever the current ad changes.
	 */
	private boolean midpointSent;
	private boolean firstQuartileSent;
	private boolean thirdQuartileSent;
	/**
	 * Set when the ad player reports speed 0, so a resume tracker is sent only after a pause.
	 */
	private boolean adPaused;
	/**
	 * Decided in load and seekTo; it is cleared again if ADS_LOADED brings no tunnels.
	 */
	private boolean streamTunnelsExpected;
	private PlayerState state;
	/**
	 * The player whose view is attached to adsContainer; changed only through setActivePlayer.
	 */
	private IAdsPlayer currentPlayer;
	/**
	 * Player of the ad now playing; nextAdPlayer is the one preloading the following ad of the
	 * same tunnel.
	 */
	private IAdsPlayer adPlayer;
	private IAdsPlayer nextAdPlayer;
	private IAdsPlayer videoAdPlayerA;
	private IAdsPlayer videoAdPlayerB;
	private IAdsPlayer imageAdPlayerA;
	private IAdsPlayer imageAdPlayerB;
	private AdsController adsController;
	/**
	 * Error of the following ad, recorded while it preloads and reported only when the current ad
	 * completes, in advanceToNextAd.
	 */
	AdsError error = null;
	/**
	 * A seek asked for before the player opened. It is applied when the content opens, decides
	 * whether play starts a tunnel, and is passed to adsController.startAt.
	 */
	private long pendingSeekPosition;
	/**
	 * End position of the current stream tunnel; onContentProgress ends the tunnel once the
	 * content passes it.
	 */
	private long adTunnelEnd;
	/**
	 * Where the content should land after a stream tunnel ends. It is set by setPosition and, in
	 * doSeek, raised to at least the tunnel end.
	 */
	private long resumePosition;
	private AdTunnel adTunnel;
	private Ad currentAd;
	private Ad nextAd;
	private String adTagUrl;
	private boolean streamAdsEnabled;
	/**
	 * Id returned by adsManager.openRequest; ads callbacks carrying another id are ignored, and a
	 * negative id means the request could not be opened.
	 */
	private int requestId;
	/**
	 * Handshake flag for setActivePlayer: the posted swap sets it and the waiting thread loops
	 * until it is true.
	 */
	private boolean playerReady;
	/**
	 * When true, play is called as soon as the player reaches OPEN; play also sets it when it is
	 * called too early.
	 */
	private boolean autoPlay = true;
	private VideoScalingMode scalingMode = VideoScalingMode.FIT;
	private RequestManager requestManager;
	private IAdsPlayer currentVideoAdPlayer;
	private IAdsPlayer currentImageAdPlayer;
	private final Object stateLock = new Object();
	/**
	 * Taken only around the ads request, which is opened inside the content OPEN handling.
	 */
	private final Object tunnelLock = new Object();
	private IAdsPlayer contentPlayer;
	/**
	 * Posts view changes to the main thread, because attachView and swapDisplay touch views.
	 */
	private Handler mainHandler;
	// notified from the executor thread
	private CopyOnWriteArraySet<IAdsPlayerListener> listeners;
	// views
	private FrameLayout containerLayout;
	/**
	 * Black full-size layout created once in attachView and moved between host containers; every
	 * player attaches its view here.
	 */
	private FrameLayout adsContainer;
	/**
	 * Passed only to the content player in swapDisplay, together with containerClickListener.
	 */
	private boolean overlayEnabled;
	private View.OnClickListener containerClickListener;	
	// click handler
	private ClickController clickController;
	// end click handler
	// external
    protected Context context;
    private AdsManager adsManager;
	/**
	 * Held while loading or playing and released by pause, close and release.
	 */
	private PowerManager.WakeLock wakeLock;
	// end external


	/**
	 * Instantiates the player in the context of the supplied Android application.
	 */
	public AdsPlayer(Context context) {
        // external
        this.context = context;
		// initial state
		state = PlayerState.INITIALIZED;
		// setup the content player
		contentPlayer = AdsPlayerFactory.createPlayer(context);
		// Autoplay is off so that this class decides when content starts, for example only after
		// the ads request has answered.
		contentPlayer.setAutoPlayEnabled(false);
		// Passes the value 10000 for the "max_buffer_length" option to the content player.
		contentPlayer.setOption("max_buffer_length", Integer.toString(10000));
		// Every player reports back to this object, and onStateChanged and onTimeUpdate tell them
		// apart by comparing the sender.
		contentPlayer.addListener(this);
		// setup the ad video players
		videoAdPlayerA = AdsPlayerFactory.createPlayer(context);
		// The data source and mute settings are applied only when the created player implements
		// IAdsPlayerInternal.
		if (videoAdPlayerA instanceof IAdsPlayerInternal) {
			((IAdsPlayerInternal) videoAdPlayerA).setDataSource("pdl");
			((IAdsPlayerInternal) videoAdPlayerA).setMuted(true);
		}
		videoAdPlayerA.setAutoPlayEnabled(false);
		videoAdPlayerA.addListener(this);
		// A second video ad player, so that the following video ad can load while the current one
		// plays.
		videoAdPlayerB = AdsPlayerFactory.createPlayer(context);
		if (videoAdPlayerB instanceof IAdsPlayerInternal) {
			((IAdsPlayerInternal) videoAdPlayerB).setDataSource("pdl");
			((IAdsPlayerInternal) videoAdPlayerB).setMuted(true);
		}
		videoAdPlayerB.setAutoPlayEnabled(false);
		videoAdPlayerB.addListener(this);
		// setup image ad players
		requestManager = AdsPlayerFactory.createRequestManager();
		imageAdPlayerA = new ImageAdsPlayer(context, requestManager);
		imageAdPlayerA.setAutoPlayEnabled(false);
		imageAdPlayerA.addListener(this);
		imageAdPlayerB = new ImageAdsPlayer(context, requestManager);
		imageAdPlayerB.setAutoPlayEnabled(false);
		imageAdPlayerB.addListener(this);
        adsController = new AdsController(requestManager);
        // Controller events go to onAdsEvent and from there to the listeners, just like this
        // class's own events.
        adsController.setEventListener(this);
        adsManager = new AdsManager(AdsPlayer.this.context, requestManager, adsController);
        // The manager answers the ads request through onAdsLoaded or onAdsError.
        adsManager.addListener(this);
		// create the click handler
		clickController = new ClickController(context);
		// Ad clicks come back through onUrlClicked.
		clickController.addListener(this);
		// setup the wake lock
		wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK 
						| PowerManager.ON_AFTER_RELEASE,
						"AdsPlayer:WakeLock");
		// setup the main handler to be used for UI handling
		mainHandler = new Handler(Looper.getMainLooper());
		// setup the listeners container
		listeners = new CopyOnWriteArraySet<IAdsPlayerListener>();
	}

	/**
	 * Moves the content while keeping ads in the right place. Before OPEN the target is only
	 * stored. With stream tunnels, a seek at or past the selected tunnel's start is sent to that
	 * start, and resumePosition is raised to the tunnel end. For example, with a tunnel from 60000
	 * to 90000, a seek to 70000 plays from 60000 and then resumes at 90000. A seek made while
	 * inside a tunnel is dropped. Without stream tunnels, seekWithAds does the work.
	 */
	private void doSeek(long seekPosition, boolean doSeekToTunnel) {
		synchronized (stateLock) {
			if (state.ordinal() < PlayerState.OPEN.ordinal()) {
				pendingSeekPosition = seekPosition;
				return;
			}
			// Listeners get SEEKING with the target position passed in the errorCode argument.
			setStateAndNotify(PlayerState.SEEKING, seekPosition, null);
			skipPositionUpdate = true;
			if (streamTunnelsExpected) {
				// The content restarts after the seek only if this player was playing.
				boolean doPlay = speed > 0;
				// Used after a tunnel ends. The controller jumps to the tunnel for resumePosition,
				// or else to the next tunnel, and resumePosition is used up.
				if (doSeekToTunnel) {
					if (resumePosition > 0) {
						adsController.jumpToTunnel(resumePosition);
						resumePosition = 0;
					} else {
						adsController.skipToNextTunnel();
					}
					adTunnel = adsController.getCurrentTunnel();
					adTunnelEnd = adsController.getCurrentTunnelEnd();
				} else {
					// Seeks made inside a running stream tunnel are ignored until it ends.
					if (tunnelInterrupted) {
						pendingSeekPosition = 0L;
						return;
					}
					adsController.seekTo(seekPosition);
					adTunnel = adsController.getCurrentTunnel();
					adTunnelEnd = adsController.getCurrentTunnelEnd();
					if (adTunnel != null && seekPosition >= adTunnel.getStartPosition()) {
						seekPosition = adTunnel.getStartPosition();
						if (resumePosition < adTunnelEnd) {
							resumePosition = adTunnelEnd;
						}
					}
				}
				contentPlayer.pause();
				contentPlayer.setPosition(seekPosition);
				if (doPlay) {
					contentPlayer.play();
				}
			} else {
				seekWithAds(seekPosition);
			}			
		}
	}

	/**
	 * Detaches the current player's view and empties adsContainer on the main thread. A caller on
	 * another thread blocks until the posted work has run.
	 */
	protected void clearAdViews() {
		if (adsContainer == null) {
			return; 
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			swapDisplay(currentPlayer, null);
			adsContainer.removeAllViews();
		} else {
			synchronized (stateLock) {
				// posted while holding the lock so the notify cannot come before the wait, which
				// releases stateLock for the main thread
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						swapDisplay(currentPlayer, null);
						adsContainer.removeAllViews();
						synchronized (stateLock) {
							stateLock.notifyAll();
						}					
					}
				});
				try {
					// The wait releases stateLock, so the posted runnable can take it to send the
					// notify; any exception during the wait is ignored.
					stateLock.wait();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Ends the current tunnel and returns to the content. Both ad players are closed, the
	 * controller moves on and all per-tunnel state is cleared.
	 */
	protected void finishCurrentAd() {
		synchronized (stateLock) {
			if (adTunnel == null) {
				return;
			}
			// Kept because tunnelInterrupted is cleared below, but RESUME_STREAM must still be
			// sent only when the content was really interrupted.
			boolean interrupted = tunnelInterrupted;
			if (tunnelInterrupted) {
				dispatchEndAdTunnel(adTunnel);
			}
			if (adPlayer != null) {
				adPlayer.close();
			}
			if (nextAdPlayer != null) {
				nextAdPlayer.close();
			}
			// After a preroll, a seek stored before opening places the controller at that position
			// rather than at the next tunnel.
			if (adTunnel.getType() == IAdTunnel.TunnelType.PREROLL && pendingSeekPosition > 0) {
				adsController.updatePosition(pendingSeekPosition);
			} else {
				adsController.moveToNextTunnel();
			}
			// Becomes the next tunnel, or null when none is left.
			adTunnel = adsController.getCurrentTunnel();
			tunnelLoaded = false;
			adStarted = false;
			tunnelInterrupted = false;
			adPaused = false;
			adPlayer = null;
			nextAdPlayer = null;
			currentVideoAdPlayer = null;
			currentImageAdPlayer = null;
			currentAd = null;
			nextAd = null;
			error = null;
			resetAdFlags();
			// If the content had already finished, as with an endroll, the player goes to
			// COMPLETED instead of resuming the content.
			if (contentPlayer.getState() != PlayerState.COMPLETED) {
				setActivePlayer(contentPlayer);
				if (speed > 0) {
					contentPlayer.play();
				}
				if (interrupted) {
					onAdsEvent(new AdsEvent(EventType.RESUME_STREAM));
				}					
			} else {
				setActivePlayer(null);
				updateState(PlayerState.COMPLETED);
			}
		}
	}

	/**
	 * Seek for ad tag tunnels. Any open tunnel is ended first, then the content and the controller
	 * move to the target and the ad state is cleared. The tunnel at the target is preloaded or
	 * started if the target reaches its load or midroll position. The content resumes only when no
	 * tunnel has started.
	 */
	protected void seekWithAds(long seekPosition) {
		synchronized (stateLock) {
			resumeAfterAd();
			contentPlayer.pause();
			contentPlayer.setPosition(seekPosition);
			adsController.updatePosition(seekPosition);
			adTunnel = adsController.getCurrentTunnel();
			tunnelLoaded = false;
			adStarted = false;
			tunnelInterrupted = false;
			adPaused = false;
			adPlayer = null;
			nextAdPlayer = null;
			currentVideoAdPlayer = null;
			currentImageAdPlayer = null;
			currentAd = null;
			nextAd = null;
			error = null;
			resetAdFlags();
            if (adsController.isLoadPositionReached(seekPosition)) {
                preloadCurrentAd();	
            }
			if (adsController.isMidrollPositionReached(seekPosition)) {
				startAdTunnel();
			}
			// When a tunnel has started, its ad player's OPEN callback takes over the display.
			if (!adStarted) {
				setActivePlayer(contentPlayer);
				if (speed > 0) {
					contentPlayer.play();
				}
			}
		}
	}

	/**
	 * Maps player error codes 2, 3 and 13 to VAST 401, 405 and 402; any other code, 0 included,
	 * becomes VAST 400.
	 */
	protected EventCode mapVastErrorCode(long errorCode) {
		if (errorCode == 2L) {
			return EventCode.VAST_ERROR_401;
		} else if (errorCode == 3L) {
			return EventCode.VAST_ERROR_405;
		} else if (errorCode == 13L) {
			return EventCode.VAST_ERROR_402;
		} else {
			return EventCode.VAST_ERROR_400;
		} 
	}

	/**
	 * Returns the other player of the ad's type. For example, the first video ad gets A, the
	 * second B and the third A again. When there is no previous player, A is used.
	 */
	protected IAdsPlayer getPlayerForAd(Ad ad) {
		IAdsPlayer lastPlayer = null;
		IAdsPlayer newAdPlayer = null;
		synchronized (stateLock) {
			if (ad.getAdType() == IAd.AdType.IMAGE) {
				lastPlayer = currentImageAdPlayer;
				if (lastPlayer == imageAdPlayerB || lastPlayer == null) {
					newAdPlayer = imageAdPlayerA;
					currentImageAdPlayer = imageAdPlayerA;
				} else {
					newAdPlayer = imageAdPlayerB;
					currentImageAdPlayer = imageAdPlayerB;
				}
				((ImageAdsPlayer) newAdPlayer).setDuration(ad.getDuration());				
			} else {
				lastPlayer = currentVideoAdPlayer;
				if (lastPlayer == videoAdPlayerB || lastPlayer == null) {
					newAdPlayer = videoAdPlayerA;
					currentVideoAdPlayer = videoAdPlayerA;
				} else {
					newAdPlayer = videoAdPlayerB;
					currentVideoAdPlayer = videoAdPlayerB;
				}
			}
			return newAdPlayer;
		}
	}

	/**
	 * Marks the tunnel loaded, sends PRELOAD_AD_TUNNEL and starts loading its current ad. The
	 * loaded ad plays later, from onAdPlayerState's OPEN, once adStarted is set.
	 */
	protected void preloadCurrentAd() {
		synchronized (stateLock) {
			if (adTunnel == null) {
				return;
			}
			tunnelLoaded = true;
			dispatchPreloadAdTunnel(adTunnel);
			// adTunnel and currentAd are checked again after each dispatch, and the method stops
			// if they have been cleared.
			if (adTunnel == null) {
				return;
			}
			currentAd = adTunnel.currentAd();
			resetAdFlags();
			if (currentAd != null) {
				if (currentAd.isMediaEnabled()) {
					dispatchPreloadAd(currentAd);
					if (currentAd == null) {
						return;
					}
					adPlayer = getPlayerForAd(currentAd);
					adPlayer.load(currentAd.getMediaUrl());
				} else {
					// An ad without usable media is reported as VAST 403, and the whole tunnel is
					// ended instead of trying the next ad.
					AdsError adError = new AdsError(
							EventType.VAST_ERROR,
							EventCode.VAST_ERROR_403);
					reportAdError(currentAd, adError);
					finishCurrentAd();
				}
			}
		}
	}

	/**
	 * reportTrackers is false when the ad is cut short by resumeAfterAd, so complete is tracked
	 * only for ads that played to the end.
	 */
	protected void endAd(Ad ad, boolean reportTrackers) {
		if (ad == null) {
			return;
		}
		clickController.setAdUrl(null);
		if (reportTrackers) {
			adsController.trackComplete(ad);
		}
		AdsEvent event = new AdsEvent(EventType.END_AD);
		event.setAd(ad);
		onAdsEvent(event);
	}

	/**
	 * VAST errors are also sent to each error URL of the ad, and to the VMAP break's error URLs
	 * when it came from a VMAP.
	 */
	protected void reportAdError(Ad ad, AdsError error) {
		if (ad == null || error == null) {
			return;
		}
		error.setAd(ad);
		onAdsEvent(error);
		EventType type = error.getType();
		if (type == EventType.VAST_ERROR) {
			List<String> errorUrls = ad.getErrorUrls();
			if (errorUrls != null) {
				// report the error to each tracking URL
				String vastUrl = ad.getVastUrl();
				for (String errorUrl: errorUrls) {
					// One tracking error is sent for each error URL, with the ad's VAST URL as its
					// domain.
					AdsError trackingError = new AdsError(EventType.TRACKING_VAST_ERROR, error.getCode());
					trackingError.setDomain(vastUrl);
					trackingError.setUrl(errorUrl);
					trackingError.setAd(ad);
					adsController.reportError(trackingError);
				}
			}
			Ad.ContainerType ct = ad.getContainerType();
			List<String> vmapErrorUrls = ad.getVmapErrorUrls();
			if (ct != null && ct == Ad.ContainerType.VMAP && vmapErrorUrls != null) {
				// report the error to each VMAP error URL
				String containerId = ad.getContainerId();
				for (String vmapErrorUrl: vmapErrorUrls) {
					AdsError vmapError = new AdsError(EventType.TRACKING_VMAP_ERROR, error.getCode());
					vmapError.setDomain(containerId);
					vmapError.setUrl(vmapErrorUrl);
					adsController.reportError(vmapError);
				}
			}
		}
	}

	protected void dispatchPreloadAd(Ad ad) {
		if (ad == null) {
			return;
		}
		AdsEvent event = new AdsEvent(EventType.PRELOAD_AD);
		event.setAd(ad);
		onAdsEvent(event);
	}

	/**
	 * Sends START_AD and, when the ad has a click-through URL, sends CLICKTHROUGH_AVAILABLE and
	 * arms the click controller. It then tracks impression, creativeView and start, in that order.
	 */
	protected void dispatchStartAd(Ad ad) {
		if (ad == null) {
			return;
		}
		AdsEvent event = new AdsEvent(EventType.START_AD);
		event.setAd(ad);
		onAdsEvent(event);
		if (ad.hasClickThroughUrl()) {
			AdsEvent event2 = new AdsEvent(EventType.CLICKTHROUGH_AVAILABLE);
			event2.setAd(currentAd);
			onAdsEvent(event2);
			clickController.setAdUrl(currentAd);
		} else {
			clickController.setAdUrl(null);
		}
		adsController.trackImpression(ad);
		adsController.trackCreativeView(ad);
		adsController.trackStart(ad);
	}

	protected void dispatchEndAdTunnel(AdTunnel tunnel) {
		if (tunnel == null) {
			return;
		}
		// The click target is cleared so that clicks after the tunnel no longer reach an ad.
		clickController.setAdUrl(null);
		AdsEvent event = new AdsEvent(EventType.END_AD_TUNNEL);
		event.setTunnel(tunnel);
		onAdsEvent(event);
	}

	protected void dispatchPreloadAdTunnel(AdTunnel tunnel) {
		if (tunnel == null) {
			return;
		}
		AdsEvent event = new AdsEvent(EventType.PRELOAD_AD_TUNNEL);
		event.setTunnel(tunnel);
		onAdsEvent(event);
	}

	protected void dispatchStartAdTunnel(AdTunnel tunnel) {
		if (tunnel == null) {
			return;
		}
		AdsEvent event = new AdsEvent(EventType.START_AD_TUNNEL);
		event.setTunnel(tunnel);
		onAdsEvent(event);
	}

	/**
	 * Handles the current ad player. ERROR reports the ad and ends the tunnel. OPEN shows and
	 * plays the ad if the tunnel has started, then preloads the following ad. COMPLETED ends the
	 * ad and either moves to the preloaded or failed following ad or ends the tunnel.
	 */
	protected void onAdPlayerState(IAdsPlayer sender, PlayerState newState,
			long errorCode, String mediaUrl) {
		switch (newState) {
		case ERROR: 
			synchronized (stateLock) {
				EventCode code = mapVastErrorCode(errorCode);
				AdsError adError = new AdsError(EventType.VAST_ERROR, code);
				reportAdError(currentAd, adError);
				finishCurrentAd();
			}
			break;
		case OPEN:
			synchronized (stateLock) {
				if (adStarted) {
					if (contentPlayer.getSpeed() > 0) {
						contentPlayer.pause();
					}
					setActivePlayer(sender);
					sender.play();
					if (contentPlayer.getPosition() > 0) {
						contentPlayer.setPosition(contentPlayer.getPosition());
					}					
					// INTERRUPT_STREAM is sent for every opened ad, but START_AD_TUNNEL only once
					// per tunnel, guarded by tunnelInterrupted.
					onAdsEvent(new AdsEvent(EventType.INTERRUPT_STREAM));
					if (!tunnelInterrupted) {
						tunnelInterrupted = true;
						dispatchStartAdTunnel(adTunnel);
					}
					dispatchStartAd(currentAd);
				}
				// While a tunnel is loaded, each opened ad triggers the preload of the following
				// one, unless advanceToNextAd has already started it. A following ad without media
				// is kept as an error and only reported when the current ad completes.
				if (tunnelLoaded && nextAdPlayer == null) {
					nextAd = adTunnel.nextAd();
					resetAdFlags();
					if (nextAd != null) {
						if(nextAd.isMediaEnabled()){
							dispatchPreloadAd(nextAd);
							if (nextAd == null) {
								return;
							}
							nextAdPlayer = getPlayerForAd(nextAd);
							nextAdPlayer.load(nextAd.getMediaUrl());
						} else {
							error = new AdsError(
									EventType.VAST_ERROR,
									EventCode.VAST_ERROR_403);
						}
					}
				}
			}
			break;
		case COMPLETED:
			synchronized (stateLock) {
				if (adPlayer != null) {
					adPlayer.close();
				}
				endAd(currentAd, true);
				// currentAd now points at the following ad, so an error reported by
				// advanceToNextAd is attached to that ad.
				currentAd = adTunnel.goToNextAd();
				if (nextAdPlayer != null || error != null) {
					advanceToNextAd();
				} else {
					finishCurrentAd();
				}
			}
			break;
		default:
		}		
	}

	/**
	 * Fires each quartile tracker once the ratio reaches its threshold. For example, with a
	 * duration of 20000 a position of 5000 gives 0.25 and fires the first quartile; a jump to
	 * 16000 fires midpoint and third quartile together. A duration of 0 gives Infinity, which
	 * fires all three, unless the position is also 0, which gives NaN and fires none.
	 */
	protected void updateQuartiles(long position, long duration) {
		synchronized (stateLock) {
			if (!firstQuartileSent && (double) position / (double) duration >= 1d / 4d) {
				firstQuartileSent = true;
				adsController.trackFirstQuartile(currentAd);
			}
			if (!midpointSent && (double) position / (double) duration >= 1d / 2d) {
				midpointSent = true;
				adsController.trackMidpoint(currentAd);
			}
			if (!thirdQuartileSent && (double) position / (double) duration >= 3d / 4d) {
				thirdQuartileSent = true;
				adsController.trackThirdQuartile(currentAd);
			}
		}
	}

	/**
	 * Drives tunnels from the content position, then forwards the time update to listeners on the
	 * executor.
	 */
	protected void onContentProgress(final long position, final long duration) {
		synchronized (stateLock) {
			if (skipPositionUpdate) {
				skipPositionUpdate = false;
				return;
			}

			if (streamTunnelsExpected) {
				if (adTunnel != null) {
					// A stored resume target before the tunnel start no longer applies and is
					// dropped.
					if (resumePosition > 0 && resumePosition < adTunnel.getStartPosition()) {
						resumePosition = 0L;
					}
					if (!tunnelInterrupted) {
						// For example, with a tunnel from 60000 to 90000, position 60000 enters
						// the tunnel and any position above 90000 ends it.
						if (position >= adTunnel.getStartPosition()) {
							tunnelInterrupted = true;
							adsController.setLastStartPosition(adTunnel.getStartPosition());
							dispatchStartAdTunnel(adTunnel);
						}
					} else if (position > adTunnelEnd) {
						tunnelInterrupted = false;
						adTunnelEnd = 0L;
						dispatchEndAdTunnel(adTunnel);
						// After the tunnel, the content goes to the seek target recorded while it
						// played, if there is one; otherwise the controller only moves to the next
						// tunnel.
						if (resumePosition > 0) {
							doSeek(resumePosition, true);
						} else {
							adsController.skipToNextTunnel();
							adTunnel = adsController.getCurrentTunnel();
							adTunnelEnd = adsController.getCurrentTunnelEnd();
						}
						onAdsEvent(new AdsEvent(EventType.RESUME_STREAM));
					}
				}
			} else if (adTunnel != null) {
                if (!tunnelLoaded && adsController.isLoadPositionReached(position)) {
                    preloadCurrentAd();
                }
				if (!adStarted && adsController.isMidrollPositionReached(position)) {
					startAdTunnel();
				}				
			}
			AdsExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					Iterator<IAdsPlayerListener> iterator = listeners.iterator();
					while (iterator.hasNext()) {
						IAdsPlayerListener listener = iterator.next();
						listener.onTimeUpdate(AdsPlayer.this, position, duration);
					}		
				}
			}); 
		}
	}

	/**
	 * Mirrors content player states into this player's state. A content OPEN is the point where
	 * the ads request is sent and the OPEN state may be held back.
	 */
	protected void onContentState(IAdsPlayer sender, PlayerState newState,
			long errorCode, String mediaUrl) {
		switch (newState) {
		case BUFFERING:
			synchronized (stateLock) {
				// Only changes are forwarded, so repeated BUFFERING or PLAYING reports do not
				// notify listeners again.
				if (state != PlayerState.BUFFERING) {
					updateState(PlayerState.BUFFERING);	
				}					
			}			
			break;
		case COMPLETED:
			synchronized (stateLock) {
				// An endroll still to play is preloaded and started when the content finishes;
				// COMPLETED then comes from finishCurrentAd.
				if (adTunnel != null && adTunnel.getType() == IAdTunnel.TunnelType.ENDROLL) {
					if (!tunnelLoaded) {
						preloadCurrentAd();
					}
					if (!adStarted) {			
						onAdsEvent(new AdsEvent(EventType.INTERRUPT_STREAM));
						startAdTunnel();
					}
				} else {
					setActivePlayer(null);
					updateState(PlayerState.COMPLETED);	
				}
			}
			break;
		case ERROR:
			synchronized (stateLock) {
				onAdsEvent(new AdsError(EventType.PLAYER_ERROR, EventCode.PLAYER_ERROR));
				setStateAndNotify(PlayerState.ERROR, errorCode, mediaUrl);
			}
			break;
		case PLAYING:
			synchronized (stateLock) {
				if (state != PlayerState.PLAYING) {
					updateState(PlayerState.PLAYING);	
				}					
			}
			break;
		case OPEN:
			// stays true unless the player has to wait for the ads request
			boolean openNow = true;
			synchronized (stateLock) {
				// the seek's own OPEN comes back here, and must not seek again
				boolean seekNow = !streamLoaded && pendingSeekPosition > 0;
				streamLoaded = true;
				if (seekNow) {
					contentPlayer.setPosition(pendingSeekPosition);
				}
				AdsEvent streamEvent = new AdsEvent(EventType.STREAM_LOADED);
				streamEvent.setMediaUrl(sourceUrl);
				onAdsEvent(streamEvent);
				if (adTagUrl != null) {
					synchronized (tunnelLock) {
						// The ads request gets the content duration, and OPEN is held back until
						// onAdsLoaded or onAdsError answers it.
						adsManager.setDuration(sender.getDuration());
						requestId = adsManager.openRequest(adTagUrl);
						// A request that cannot be opened is reported, and the content opens
						// without ads.
						if (requestId < 0) {
							AdsError error = new AdsError(EventType.COULD_NOT_LOAD_FILE_ERROR, EventCode.COULD_NOT_LOAD_FILE_ERROR);
							error.setUrl(adTagUrl);
							onAdsEvent(error);
						} else {
							openNow = false;
						}
					}
				}
				if (openNow) {
					updateState(PlayerState.OPEN);
					if (autoPlay) {
						play();
					}
				}
			}
			break;
		default:
		}
	}

	/**
	 * Only a failure of the preloading player matters here. It is stored and reported when the
	 * current ad completes.
	 */
	protected void onNextAdPlayerState(IAdsPlayer sender, PlayerState newState,
			long errorCode, String mediaUrl) {
		switch (newState) {
		case ERROR:
			EventCode code = mapVastErrorCode(errorCode);
			error = new AdsError(EventType.VAST_ERROR, code);
			break;
		default:		
		}
	}

	public void removeListener(IAdsPlayerListener listener) {
		listeners.remove(listener);
	}

	// listener callback for player events, also used to dispatch ads events
	@Override
	public void onPlayerEvent(IAdsPlayer sender, int code, Map<String, Object> properties) {
		// ADS_LOADED from the content player carries the in-stream ad tunnels
		if (code == EventType.ADS_LOADED.getValue() && streamTunnelsExpected) {
			// Without properties, or when the map holds no tunnels, stream ads are turned off for
			// this session.
			if (properties == null) {
				streamTunnelsExpected = false;
				return;
			}
			HashMap<Long, AdTunnel> tunnels = new HashMap<Long, AdTunnel>();
			// The tunnels are keyed by start position, with the preroll at 0. A later tunnel with
			// the same start replaces an earlier one; for example, an endroll replaces a midroll
			// with the same start.
			AdTunnel prerollTunnel = (AdTunnel) properties.get("preroll");
			if (prerollTunnel != null) {
				tunnels.put(0L, prerollTunnel);
			}
			ArrayList<?> midrollTunnels = (ArrayList<?>) properties.get("midrolls");
			if (midrollTunnels != null) {
				for (Object object: midrollTunnels) {
					AdTunnel tunnel = (AdTunnel) object;
					tunnels.put(tunnel.getStartPosition(), tunnel);
				}
			}
			AdTunnel endrollTunnel = (AdTunnel) properties.get("endroll");
			if (endrollTunnel != null) {
				tunnels.put(endrollTunnel.getStartPosition(), endrollTunnel);
			}
			if (tunnels.size() == 0) {
				streamTunnelsExpected = false;
				return;
			}
			adsController.setTunnels(tunnels);
			adTunnel = adsController.getCurrentTunnel();
			adTunnelEnd = adsController.getCurrentTunnelEnd();
		}
		// forward the event to listeners
		final int eventCode = code;
		final Map<String, Object> eventProperties = properties;
		// Every event, including those built by onAdsEvent, reaches the listeners on the executor
		// thread with this player as the sender.
		AdsExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				Iterator<IAdsPlayerListener> iterator = listeners.iterator();
				while (iterator.hasNext()) {
					IAdsPlayerListener listener = iterator.next();
					listener.onPlayerEvent(AdsPlayer.this, eventCode, eventProperties);
				}		
			}
		});		
	}

	/**
	 * Clears all session state. Settings are kept: adTagUrl, streamAdsEnabled, autoPlay,
	 * scalingMode, the listeners, and streamTunnelsExpected, which load and seekTo set again.
	 */
	protected void reset() {
		synchronized (stateLock) {
			sourceUrl = null;
			currentPlayer = null;
			adPlayer = null;
			nextAdPlayer = null;
			currentVideoAdPlayer = null;
			currentImageAdPlayer = null;
			playerReady = false;
			adTunnel = null;
			adTunnelEnd = 0L;
			tunnelLoaded = false;
			adStarted = false;
			tunnelInterrupted = false;
			adPaused = false;
			currentAd = null;
			nextAd = null;
			error = null;
			resetAdFlags();
			speed = 0d;
			skipPositionUpdate = false;
			pendingSeekPosition = 0L;
			resumePosition = 0;
			streamLoaded = false;
		}
	}

	/**
	 * Not locked itself; every caller shown here holds stateLock.
	 */
	protected void resetAdFlags() {
		firstQuartileSent = false;
		midpointSent = false;
		thirdQuartileSent = false;
	}

	/**
	 * Switches which player owns the display. Off the main thread it posts the view swap and
	 * blocks until it has run, waiting on stateLock, which the wait releases, so the main thread
	 * may take stateLock meanwhile. The playerReady loop keeps a wakeup that comes early from
	 * ending the wait before the swap is done.
	 */
	protected void setActivePlayer(final IAdsPlayer newPlayer) {
		synchronized (stateLock) {
			final IAdsPlayer oldPlayer = this.currentPlayer;
			// Asking again for the player already shown does nothing, so its view is not attached
			// twice.
			if (oldPlayer == newPlayer) {
				return;
			}
			this.currentPlayer = newPlayer;
			if (newPlayer != null) {
				newPlayer.setVideoScalingMode(scalingMode);
			}
			if (Looper.getMainLooper() == Looper.myLooper()) {
				swapDisplay(oldPlayer, newPlayer);
			} else {
				playerReady = false;
				// posted while holding stateLock, so the notify cannot come before the wait
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						swapDisplay(oldPlayer, newPlayer);
						synchronized (stateLock) {
							playerReady = true;
							stateLock.notifyAll();
						}
					}
				});
				while (!playerReady) {
					try {
						stateLock.wait();
					} catch (InterruptedException e) {
					}
				}
			}
		}
	}

    /**
     * An ad tag URL and streamAdsEnabled exclude each other. setStreamAdsEnabled(true) clears the
     * tag.
     */
    public void setAdTagUrl(String url) {
		// Null or empty values are ignored and do not clear a tag that is already set; the setting
		// takes effect at the next load or seekTo.
		if (url == null || url.isEmpty()) { 
			return; 
		}
		adTagUrl = url;
		streamAdsEnabled = false;
    }

	@Override
	public PlayerState getState() {
		synchronized (stateLock) {
			return state;
		}
	}

	/**
	 * Headers reach only the ad players that implement IAdsPlayerInternal.
	 */
	public void setAdPlayerHeaders(ArrayList<String> headers) {
		if (videoAdPlayerA instanceof IAdsPlayerInternal) {
			((IAdsPlayerInternal) videoAdPlayerA).setRequestHeaders(headers);
		}
		if (videoAdPlayerB instanceof IAdsPlayerInternal) {
			((IAdsPlayerInternal) videoAdPlayerB).setRequestHeaders(headers);
		}
		if (imageAdPlayerA instanceof IAdsPlayerInternal) {
			((IAdsPlayerInternal) imageAdPlayerA).setRequestHeaders(headers);
		}
		if (imageAdPlayerB instanceof IAdsPlayerInternal) {
			((IAdsPlayerInternal) imageAdPlayerB).setRequestHeaders(headers);
		}
	}

	@Override
	public boolean isPrepared() {
		// Relies on the PlayerState declaration order: PLAYING or any state declared after it
		// counts as prepared.
		return state.ordinal() >= PlayerState.PLAYING.ordinal();
	}

    /**
     * The same cookies go to both the ads manager and the controller.
     */
    public void setAdCookies(ArrayList<String> cookies) {
        adsManager.setCookies(cookies);
        adsController.setCookies(cookies);        
    }

	@Override
	public void setStreamAdsEnabled(boolean enabled) {
		// Disabling does not bring back a tag that was cleared earlier.
		streamAdsEnabled = enabled;
		if (enabled) {
			adTagUrl = null;
		}
	}

    public void setContentHeaders(ArrayList<String> headers) {
		if (contentPlayer instanceof IAdsPlayerInternal) {
			((IAdsPlayerInternal) contentPlayer).setRequestHeaders(headers);
		}
	}

	/**
	 * Stops every player and returns to INITIALIZED, keeping the listeners and settings. Pending
	 * main-thread posts are removed before clearAdViews posts its own work, so that work still
	 * runs.
	 */
	@Override
	public void close() {
		synchronized (stateLock) {
			mainHandler.removeCallbacksAndMessages(null);
			contentPlayer.close();
			videoAdPlayerA.close();
			videoAdPlayerB.close();
			imageAdPlayerA.close();
			imageAdPlayerB.close();
            adsController.reset();
			clickController.setAdUrl(null);
			clearAdViews();
			reset();
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
			updateState(PlayerState.INITIALIZED);
		}
	}

	@Override
	public void setAutoPlayEnabled(boolean enabled) {
		autoPlay = enabled;
	}

	/**
	 * Notifies with no error code and no reason.
	 */
	protected void updateState(PlayerState newState) {
		setStateAndNotify(newState, 0, null);
	}

	/**
	 * Starts a new session like load, except that the content is opened through
	 * contentPlayer.seekTo at the given position.
	 */
	@Override
	public void seekTo(long position) {
		synchronized (stateLock) {
			close();
			if (!wakeLock.isHeld()) {
				wakeLock.acquire();
			}
			updateState(PlayerState.OPENING);
			boolean allowAds = false;
			if (streamAdsEnabled && adTagUrl == null) {
				allowAds = true;
			}
			streamTunnelsExpected = allowAds;
			contentPlayer.setStreamAdsEnabled(allowAds);
			contentPlayer.seekTo(position);
		}
	}

	/**
	 * Listeners are called on the executor thread, after this method has returned.
	 */
	protected void setStateAndNotify(final PlayerState newState, final long errorCode, final String reason) {
		state = newState;
		AdsExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				Iterator<IAdsPlayerListener> iterator = listeners.iterator();
				while (iterator.hasNext()) {
					IAdsPlayerListener listener = iterator.next();
					listener.onStateChanged(AdsPlayer.this, newState, errorCode, reason);
				}
			}
		}); 
	}

	/**
	 * Passes the user agent to the manager, the controller and every player.
	 */
	@Override
	public void setUserAgent(String userAgent) {
        adsManager.setUserAgent(userAgent);
        adsController.setUserAgent(userAgent);
		contentPlayer.setUserAgent(userAgent);
		videoAdPlayerA.setUserAgent(userAgent);
		videoAdPlayerB.setUserAgent(userAgent);
		imageAdPlayerA.setUserAgent(userAgent);
		imageAdPlayerB.setUserAgent(userAgent);
	}

	/**
	 * Leaves the current tunnel early. With stream tunnels, the content seeks to the tunnel end,
	 * or to resumePosition when it is set; for example, a tunnel ending at 90000 with
	 * resumePosition 120000 lands at 120000. With ad tag tunnels, a loaded tunnel is ended and the
	 * current ad gets END_AD without the complete tracker.
	 */
	public void resumeAfterAd() {
		synchronized (stateLock) {
			if (streamTunnelsExpected) {
				boolean tunnelEnded = false;
				if (tunnelInterrupted) {
					tunnelInterrupted = false;
					dispatchEndAdTunnel(adTunnel);
					tunnelEnded = true;
				}			
				long resumeTo = 0;
				if (tunnelEnded) {
					resumeTo = adTunnelEnd;
				}
				if (resumePosition > 0) {
					resumeTo = resumePosition;
				}
				if (resumeTo > 0) {
					doSeek(resumeTo, true);
				}
				if (tunnelEnded) {
					onAdsEvent(new AdsEvent(EventType.RESUME_STREAM));
				}	
				return;
			}
			if (!tunnelLoaded) {
				return;
			}
			if (tunnelInterrupted) {
				endAd(currentAd, false);
			}
			finishCurrentAd();
		}
	}

	@Override
	public long getDuration() {
		// Always the content values, even while an ad is showing.
		return contentPlayer.getDuration();
	}

	@Override
	public long getPosition() {
		return contentPlayer.getPosition();
	}

	// implementation of ads event listener callbacks
	@Override
	public void onAdsEvent(AdsEvent event) {
		if (event == null) {
			return;
		}
		// Ads events are routed through onPlayerEvent, with this player as the sender, so they
		// reach listeners the same way as player events.
		onPlayerEvent(this, event.getTypeValue(), event.toMap());
	}

	/**
	 * Only the content player receives the overlay flag and the container click listener; ad
	 * players attach without them, and ClickController handles their clicks.
	 */
	protected void swapDisplay(IAdsPlayer oldPlayer, IAdsPlayer newPlayer) {
		if (oldPlayer != null) {
			oldPlayer.attachView(null, false, null);
		}
		if (newPlayer == contentPlayer) {
			newPlayer.attachView(adsContainer, overlayEnabled, containerClickListener);
		} else if (newPlayer != null) {
			newPlayer.attachView(adsContainer, false, null);
		}		
	}

	@Override
	public synchronized void attachView(final FrameLayout container, boolean overlay, View.OnClickListener clickListener) {
		// Any other thread gets an IllegalArgumentException.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalArgumentException("This method should only be called on the main thread: check code logic and fix it");
		}
		FrameLayout oldContainer = containerLayout;
		containerLayout = container;
		overlayEnabled = overlay;
		containerClickListener = clickListener;
		// adsContainer is built once, on the first non-null container, and is then moved from the
		// old host to the new one.
		if (container != null && adsContainer == null) {
			FrameLayout.LayoutParams layoutParams =
					new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.MATCH_PARENT);					
			adsContainer = new FrameLayout(context);
			adsContainer.setLayoutParams(layoutParams);
			adsContainer.setBackgroundColor(Color.BLACK);
			clickController.attachTo(adsContainer);
		}
		if (oldContainer != null) {
			oldContainer.removeView(adsContainer);
		}
		// Looping is turned on for the content and video ad players while attached and off when
		// detached, only for players that implement IAdsPlayerInternal.
		if (container != null) {
			if (contentPlayer instanceof IAdsPlayerInternal) {
				((IAdsPlayerInternal) contentPlayer).setLooping(true);
			}
			if (videoAdPlayerA instanceof IAdsPlayerInternal) {
				((IAdsPlayerInternal) videoAdPlayerA).setLooping(true);
			}
			if (videoAdPlayerB instanceof IAdsPlayerInternal) {
				((IAdsPlayerInternal) videoAdPlayerB).setLooping(true);
			}
			container.addView(adsContainer);			
		} else {
			if (contentPlayer instanceof IAdsPlayerInternal) {
				((IAdsPlayerInternal) contentPlayer).setLooping(false);
			}
			if (videoAdPlayerA instanceof IAdsPlayerInternal) {
				((IAdsPlayerInternal) videoAdPlayerA).setLooping(false);
			}
			if (videoAdPlayerB instanceof IAdsPlayerInternal) {
				((IAdsPlayerInternal) videoAdPlayerB).setLooping(false);
			}
		}
		
	}

	/**
	 * Makes the preloaded player current. It plays at once if it is already OPEN and the tunnel
	 * has started; otherwise its OPEN callback starts it. The ad after it is then preloaded. A
	 * stored error is reported instead, and the tunnel ends.
	 */
	protected void advanceToNextAd() {
		synchronized (stateLock) {
			if (error != null) {
				reportAdError(currentAd, error);
				finishCurrentAd();
				return;
			}
			if (nextAdPlayer == null) {
				return;
			}
			adPlayer = nextAdPlayer;
			nextAdPlayer = null;
			resetAdFlags();
			if (adStarted) {
				setActivePlayer(adPlayer);
			}
			if (adPlayer.getState() == PlayerState.OPEN) {
				if (adStarted) {
					adPlayer.play();
					dispatchStartAd(currentAd);					
				}
			}
			// Nothing is preloaded unless preloadCurrentAd has run for this tunnel.
			if (!tunnelLoaded) {
				return;
			}
			nextAd = adTunnel.nextAd();
			if (nextAd != null) {
				if (nextAd.isMediaEnabled()) {
					dispatchPreloadAd(nextAd);
					if (nextAd == null) {
						return;
					}
					nextAdPlayer = getPlayerForAd(nextAd);
					nextAdPlayer.load(nextAd.getMediaUrl());					
				} else {
					error = new AdsError(EventType.VAST_ERROR, EventCode.VAST_ERROR_403);
				}
			}
		}
	}

	/**
	 * Only the current ad player's speed is tracked; the speed that listeners see comes from play
	 * and pause alone.
	 */
	@Override
	public void onSpeedChanged(IAdsPlayer sender, double speed) {
		synchronized (stateLock) {
			if (!streamLoaded) {
				return;
			}
			// An ad player speed of 0 is reported as a pause. Resume is reported only after such
			// a pause.
			if (sender == adPlayer) {
				if (speed == 0d) {
					adPaused = true;
					adsController.trackPause(currentAd);
				} else if (speed > 0d && adPaused) {
					adPaused = false;
					adsController.trackResume(currentAd);
				}
			}
		}		
	}

	/**
	 * Marks the tunnel as started. If its first ad player has already opened, the switch happens
	 * now; otherwise onAdPlayerState's OPEN makes it.
	 */
	protected void startAdTunnel() {
		synchronized (stateLock) {
			if (adTunnel == null) {
				return;
			}
			adStarted = true;
            // Records the tunnel's start position with the controller.
            adsController.setLastStartPosition(adTunnel.getStartPosition());
			if (adPlayer != null && adPlayer.getState() == PlayerState.OPEN) {
				tunnelInterrupted = true;
				if (contentPlayer.getSpeed() > 0) {
					contentPlayer.pause();
					onAdsEvent(new AdsEvent(EventType.INTERRUPT_STREAM));
				}
				setActivePlayer(adPlayer);
				adPlayer.play();
				dispatchStartAdTunnel(adTunnel);
				dispatchStartAd(currentAd);
				if (contentPlayer.getPosition() > 0) {
					contentPlayer.setPosition(contentPlayer.getPosition());
				}
			}
		}
	}

	@Override
	public double getSpeed() {
		synchronized (stateLock) {
			return speed;			
		}
	}

	/**
	 * Has no effect.
	 */
	public void setDebugEnabled(boolean enabled) {
		// ignore
	}

	/**
	 * close runs first, so a previous session is cleared before the new source opens.
	 * Stream-embedded tunnels are expected only when streamAdsEnabled is set and no ad tag URL exists.
	 */
	@Override
	public void load(String sourceUrl) {
		synchronized (stateLock) {
			close();
			if (!wakeLock.isHeld()) {
				wakeLock.acquire();
			}
			updateState(PlayerState.OPENING);
			this.sourceUrl = sourceUrl;
			boolean allowAds = false;
			if (streamAdsEnabled && adTagUrl == null) {
				allowAds = true;
			}
			streamTunnelsExpected = allowAds;
			contentPlayer.setStreamAdsEnabled(allowAds);
			// The content's OPEN then continues in onContentState.
			contentPlayer.load(sourceUrl);
		}
	}

	@Override
	public void onTimeUpdate(IAdsPlayer sender, long position, long duration) {
		synchronized (stateLock) {
			if (!streamLoaded) {
				return;
			}
			// Updates from the preloading player are ignored; only the content and the current ad
			// player are used.
			if (sender == contentPlayer) {
				onContentProgress(position, duration);
			} else if (sender == adPlayer) {
				updateQuartiles(position, duration);
			}			
		}
	}

	@Override
	public boolean onUrlClicked(String clickUrl) {
		// Tracks the click on the current ad and pauses playback.
		adsController.trackClick(currentAd);
		pause();
		return false;
	}

	@Override
	public void addListener(IAdsPlayerListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException("The listener cannot be null");
		}
		// The set ignores a listener that is already registered.
		listeners.add(listener);
	}

	@Override
	public void setOption(String key, String value) {
		// Options reach only the content player.
		contentPlayer.setOption(key, value);
	}

	@Override
	public void pause() {
		synchronized (stateLock) {
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
			IAdsPlayer player = currentPlayer;
			if (player != null) {
				player.pause();
			}
			if (speed > 0) {
				speed = 0d;
				AdsExecutor.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						for (IAdsPlayerListener listener : listeners) {
							listener.onSpeedChanged(AdsPlayer.this, 0d);
						}
					}
				});
			}			
		}
	}

	/**
	 * Before OPEN, only autoPlay is set, so the player starts when it opens. The first play in
	 * OPEN may start a preroll, or the tunnel at a pending seek, instead of the content. Otherwise
	 * it resumes whichever player is shown, ad or content.
	 */
	@Override
	public void play() {
		synchronized (stateLock) {
			if (state.ordinal() < PlayerState.OPEN.ordinal()) {
				// set auto play for future
				autoPlay = true;
				return;
			}
			if (speed == 0) { 
				speed = 1d; 
				AdsExecutor.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						for (IAdsPlayerListener listener : listeners) {
							listener.onSpeedChanged(AdsPlayer.this, 1d);
						}
					}
				});
			}			
			if (!wakeLock.isHeld()) {
				wakeLock.acquire();
			}
			if (state == PlayerState.OPEN) {
				updateState(PlayerState.PLAYING);
				if (adTagUrl != null) {
					adTunnel = adsController.getCurrentTunnel();
				}
				if (adTunnel != null) {
					if (adTunnel.getType() == IAdTunnel.TunnelType.PREROLL
							|| (pendingSeekPosition > 0 && pendingSeekPosition >= adTunnel.getStartPosition())) {
						// adStarted is set before preloading, so the ad plays from its OPEN
						// callback, and the content is not started here.
						if (!adStarted) {
							adStarted = true;
							preloadCurrentAd();
							return;
						}
					}
				}
			}
			// On a first play no player is shown yet, so the content takes the display.
			if (currentPlayer == null) {
				setActivePlayer(contentPlayer);
			}
			updateState(PlayerState.PLAYING);
			currentPlayer.play();
		}
	}

	@Override
	public void setVideoScalingMode(VideoScalingMode newScalingMode) {
		// Kept for players shown later, because setActivePlayer applies scalingMode on each
		// switch.
		scalingMode = newScalingMode;
		IAdsPlayer newPlayer = currentPlayer;
		if (newPlayer != null) {
			newPlayer.setVideoScalingMode(newScalingMode);
		}
	}

	// implementation of AdsManagerListener interface
	@Override
	public void onAdsLoaded(int requestId, Map<Long, AdTunnel> tunnels) {
		// Answers to an older request are ignored.
		if (requestId != this.requestId) {
			return;
		}
		adsController.loadTunnels(tunnels);
		// A seek made before opening places the controller at that position before the tunnels are
		// announced.
		if(pendingSeekPosition > 0){
		    adsController.startAt(pendingSeekPosition);
		}
		AdsEvent manifestEvent = new AdsEvent(EventType.ADS_LOADED);
		manifestEvent.setTunnels(adsController.getTunnels());
		onAdsEvent(manifestEvent);
		// The OPEN held back in onContentState happens here.
		updateState(PlayerState.OPEN);
		if (autoPlay) {
			play();
		}
	}

	/**
	 * Like close, but releases every player, goes to UNINITIALIZED and shuts down the executor
	 * returned by AdsExecutor.getInstance().
	 */
	@Override
	public void release() {
		synchronized (stateLock) {
			mainHandler.removeCallbacksAndMessages(null);
			contentPlayer.release();
			videoAdPlayerA.release();
			videoAdPlayerB.release();
			imageAdPlayerA.release();
			imageAdPlayerB.release();
            adsController.reset();
			clickController.setAdUrl(null);
			clearAdViews();
			reset();
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
			updateState(PlayerState.UNINITIALIZED);
			AdsExecutor.getInstance().shutdown();			
		}		
	}

	@Override
	public void onAdsError(int requestId) {
		if (requestId != this.requestId) {
			return;
		}
		// When the ads request fails, the content opens without ads.
		updateState(PlayerState.OPEN);
		if (autoPlay) {
			play();
		}
	}
	// end AdsManagerListener interface implementation

	@Override
	public void setPosition(long position) {
		// With stream tunnels the target is also kept as resumePosition, so the player lands there
		// once any tunnel in the way has played.
		if (streamTunnelsExpected) {
			resumePosition = position;
		}
		doSeek(position, false);
	}

	@Override
	public void onStateChanged(IAdsPlayer sender, PlayerState newState,
			long errorCode, String mediaUrl) {
		// Content states past OPEN are ignored until the stream has loaded. States from the
		// preloading player go to onNextAdPlayerState.
		synchronized (stateLock) {
			if (sender == contentPlayer) {
				if (streamLoaded || newState.ordinal() <= PlayerState.OPEN.ordinal()) {
					onContentState(sender, newState, errorCode, mediaUrl);
				}
			} else if (sender == adPlayer) {
				if (!streamLoaded) {
					return;
				}
				onAdPlayerState(sender, newState, errorCode, mediaUrl);
			} else if (sender == nextAdPlayer) {
				onNextAdPlayerState(sender, newState, errorCode, mediaUrl);
			}
		}
	}

	/**
	 * Package-private access to the content player.
	 */
	IAdsPlayer getContentPlayer() {
		return contentPlayer;
	}

    /**
     * Returns the library version string that the static block logs.
     */
    public static String getVersion() {
        return "5.2.6";
    }
}
