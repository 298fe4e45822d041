package com.cytevan.ads;

import com.cytevan.ads.event.AdsError;
import com.cytevan.ads.event.AdsEvent;
import com.cytevan.ads.event.EventType;
import com.cytevan.ads.model.IAdTunnel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class keeps track of the ad tunnels relative to the playhead and sends
 * the tracking requests.
 */

public final class AdsController {

	/**
	 * All tunnel state changes are synchronized on this controller. Tracking and event dispatch
	 * are not, and they run on the caller's thread.
	 */
	private RequestManager requestManager;

	/**
	 * Store a reference to the current tunnel
	 */
	private AdTunnel currentTunnel;

	/**
	 * Store a reference to the current load position.
	 */
	private Long loadPosition;

	/**
	 * Store a reference to the current midroll position.
	 */
	private Long midrollPosition;

	/**
	 * List of cookies that should be sent along with the request
	 */
	private ArrayList<String> cookies;

	/**
	 * List of headers to set with the requests
	 */
	private HashMap<String, String> headers;

	/**
	 * Tunnels by position
	 */
	private TreeMap<Long, AdTunnel> tunnels;

	/**
	 * Entry of the current tunnel
	 */
	private Map.Entry<Long, AdTunnel> currentEntry;

	/**
	 * Listener that receives the events
	 * 
	 */
	private AdsEventListener eventListener;

	/**
	 * Last start position in milliseconds
	 */
	private long lastStartPosition;

	/**
	 * The playhead position
	 */
	private long playhead;

	/**
	 * Starts with an empty map and no current tunnel, so both position checks return false until
	 * tunnels are loaded. Cookies stay null until setCookies is called.
	 */
	public AdsController(RequestManager requestManager) {
		this.requestManager = requestManager;
		this.headers = new HashMap<String, String>();
		this.tunnels = new TreeMap<Long, AdTunnel>();
	}

	/**
	 * Sets the current tunnel and its positions from the current entry.
	 */
	private synchronized void updateCurrentTunnel() {

		// With no entry the positions are cleared as well, so isLoadPositionReached and
		// isMidrollPositionReached both return false.
		if (currentEntry == null) {
			currentTunnel = null;
			loadPosition = null;
			midrollPosition = null;
			return;
		}

		currentTunnel = currentEntry.getValue();
		// Rewinding here means a tunnel that becomes current again replays from its first ad.
		currentTunnel.rewind();

		loadPosition = currentTunnel.getLoadPosition();
		// Only a midroll gets a midroll position. Preroll and endroll tunnels leave it null.
		if (currentTunnel.getType() == IAdTunnel.TunnelType.MIDROLL) {
			midrollPosition = currentTunnel.getStartPosition();
		} else {
			midrollPosition = null;
		}
	}

	/**
	 * Sends a request to each url and dispatches an event for each of them.
	 */
	private void dispatchTracking(Ad ad, List<String> urls, EventType eventType) {
		if (urls == null) {
			return;
		}
		// One request and one event are sent per url, in list order. Each event carries the ad's
		// VAST URL as its domain.
		for (String url : urls) {
			sendRequest(url);
			AdsEvent evt = new AdsEvent(eventType);
			if (ad != null) {
				evt.setDomain(ad.getVastUrl());
			}
			evt.setUrl(url);
			evt.setAd(ad);
			dispatchEvent(evt);
		}
	}

	/**
	 * Tracks the video start
	 * 
	 */
	public void trackStart(Ad ad) {
		if (ad == null) {
			return;
		}
		dispatchTracking(ad, ad.getTrackingUrls(AdTrackingEventType.Start),
				EventType.TRACKING_START);
	}

	/**
	 * Tracks a click on the ad (its ClickTracking urls)
	 * 
	 */
	public void trackClick(Ad ad) {
		if (ad == null) {
			return;
		}
		dispatchTracking(ad, ad.getClickTrackingUrls(), EventType.TRACKING_CLICK);
	}

	/**
	 * Tracks the video third quartile
	 * 
	 */
	public void trackThirdQuartile(Ad ad) {
		if (ad == null) {
			return;
		}
		dispatchTracking(ad,
				ad.getTrackingUrls(AdTrackingEventType.ThirdQuartile),
				EventType.TRACKING_THIRD_QUARTILE);
	}

	/**
	 * Set the event listener
	 * 
	 * @param eventListener
	 */
	public void setEventListener(AdsEventListener eventListener) {
		this.eventListener = eventListener;
	}

	/**
	 * Set the list of cookies to use with any requests
	 * 
	 * @param cookies
	 *            The ArrayList of cookies
	 */
	public void setCookies(ArrayList<String> cookies) {
		this.cookies = cookies;
	}

	/**
	 * Set the last known start position.
	 * 
	 * @param position
	 */
	public synchronized void setLastStartPosition(long position) {
		lastStartPosition = position;
	}

	/**
	 * Set the User-Agent header of the requests
	 */
	public void setUserAgent(String userAgent) {
		headers.put("User-Agent", userAgent);
	}

	/**
	 * Send the request with the headers and cookies
	 * 
	 * @param url
	 *            The URL to send a message to
	 */
	protected void sendRequest(String url) {
		// The same header map and cookie list are passed on every call.
		requestManager.sendRequest("AdsControllerRequest", url, true, headers, cookies);
	}

	/**
	 * This function will return true if the given playhead position is >= the
	 * load position of the current tunnel.
	 * 
	 * @param position
	 *            The playhead position
	 * @return Whether the we need to preload
	 */
	public synchronized boolean isLoadPositionReached(long position) {
		// Null when no tunnel is current, and after reset or setTunnels. jumpToTunnel,
		// skipToNextTunnel and seekTo leave it at the value of the previous tunnel.
		return loadPosition != null && loadPosition <= position;
	}

	/**
	 * This function will return true if the given playhead position is >= the
	 * start position of the current midroll tunnel
	 * 
	 * @param position
	 *            The playhead position
	 * @return Whether a midroll was reached
	 */
	public synchronized boolean isMidrollPositionReached(long position) {
		return midrollPosition != null && midrollPosition <= position;
	}

	/**
	 * Get the currentTunnel
	 * 
	 * @return {@link AdTunnel}
	 */
	public synchronized AdTunnel getCurrentTunnel() {

		return currentTunnel;
	}

	/**
	 * @return the end position of the current tunnel, or 0 if there is none
	 */
	public synchronized long getCurrentTunnelEnd() {
		if (currentTunnel == null) {
			return 0;
		}

		// Example: a start of 30000 and a duration of 15000 give 45000.
		return currentTunnel.getStartPosition() + currentTunnel.getDuration();
	}

	/**
	 * Get the internal map
	 * 
	 * @return Map of {@link AdTunnel} objects
	 */
	public synchronized Map<Long, AdTunnel> getTunnels() {
		// The live map is returned. reset clears this same map, so a caller holding it sees it
		// empty afterwards.
		return tunnels;
	}

	/**
	 * Reset the state, set the tunnels and make the first one current.
	 * 
	 * @param tunnels
	 *            {@link Map} of {@link AdTunnel} values.
	 */
	public synchronized void loadTunnels(Map<Long, AdTunnel> tunnels) {

		reset();

		if (tunnels == null) {
			this.tunnels = new TreeMap<Long, AdTunnel>();
		} else {
			// Copied into a new TreeMap, so reset never clears the caller's map and the tunnels
			// are ordered by key.
			this.tunnels = new TreeMap<Long, AdTunnel>(tunnels);
		}

		this.currentEntry = this.tunnels.firstEntry();
		updateCurrentTunnel();
	}

	/**
	 * Reset the state and set the tunnels without updating the load and
	 * midroll positions.
	 * 
	 * @param tunnels
	 *            {@link Map} of {@link AdTunnel} values.
	 */
	public synchronized void setTunnels(Map<Long, AdTunnel> tunnels) {

		reset();

		if (tunnels == null) {
			this.tunnels = new TreeMap<Long, AdTunnel>();
		} else {
			this.tunnels = new TreeMap<Long, AdTunnel>(tunnels);
		}

		this.currentEntry = this.tunnels.firstEntry();
		// Unlike loadTunnels, the tunnel is not rewound, and the load and midroll positions stay
		// null after reset.
		this.currentTunnel = currentEntry != null ? currentEntry.getValue()
				: null;
	}

	/**
	 * Move on to the next tunnel.
	 */
	public synchronized void moveToNextTunnel() {
		if (currentEntry == null) {
			return;
		}
		Long key = currentEntry.getKey();
		// Moves to the next tunnel by key. After the last one this is null, which clears the
		// current tunnel.
		currentEntry = tunnels.higherEntry(key);

		updateCurrentTunnel();
	}

	/**
	 * Set the current tunnel for the start of playback. A preroll that is the
	 * first tunnel is used first; otherwise the last tunnel before the start
	 * position, or else the first one at or after it.
	 * 
	 * @param startPosition
	 *            Playhead start position in milliseconds
	 */
	public synchronized void startAt(long startPosition) {

		Map.Entry<Long, AdTunnel> entry = tunnels.firstEntry();
		// A preroll placed first is always played first, whatever the start position.
		if (entry != null && entry.getValue().getType() == IAdTunnel.TunnelType.PREROLL) {
			currentEntry = entry;
		} else {
			// lowerEntry looks strictly below the start. Example: with keys 30000 and 90000 and a
			// start of 60000, the tunnel at 30000 is selected and its start is recorded as the
			// last start.
			entry = tunnels.lowerEntry(startPosition);
			if (entry != null) {
				AdTunnel tunnel = entry.getValue();
				lastStartPosition = tunnel.getStartPosition();
				currentEntry = entry;
			} else {
				currentEntry = tunnels.ceilingEntry(startPosition);
			}
		}

		updateCurrentTunnel();

		// Set after the update, so the next updatePosition compares against the start and treats
		// later positions as continuous play.
		playhead = startPosition;
	}

	/**
	 * Update the current tunnel given a new playhead position. {@see #startAt}
	 * for more info.
	 * 
	 * @param position
	 *            Playhead position
	 */
	public synchronized void updatePosition(long position) {

		Map.Entry<Long, AdTunnel> entry = tunnels.lowerEntry(position);

		// middle jump
		if (position < playhead) { //
			// Going backwards moves the last start back to the tunnel before the new position, so
			// that tunnel can be chosen again when play passes it once more.
			if (entry != null) {
				lastStartPosition = entry.getValue().getStartPosition();
			} else {
				lastStartPosition = 0;
			}

			if (position > 0) {
				currentEntry = tunnels.ceilingEntry(position);
			} else {
				// For 0 or below, higherEntry(0) skips a tunnel keyed at 0, so rewinding to the
				// start does not choose it again.
				currentEntry = tunnels.higherEntry(0L);
			}

			// continuous play
		} else if (entry != null) {

			long startPosition = entry.getValue().getStartPosition();

			// A tunnel before the position becomes current only once, because raising the last
			// start stops it being chosen again. Example: with a last start of 0, a tunnel at
			// 30000 and positions 31000 then 32000, the first position selects it and the second
			// moves to the next tunnel at or after 32000.
			if (startPosition > lastStartPosition) {
				lastStartPosition = startPosition;
				currentEntry = entry;
			} else {
				if (position > 0) {
					currentEntry = tunnels.ceilingEntry(position);
				} else {
					currentEntry = tunnels.higherEntry(0L);
				}
			}

			// no tunnel before the position
		} else {
			if (position > 0) {
				currentEntry = tunnels.ceilingEntry(position);
			} else {
				currentEntry = tunnels.higherEntry(0L);
			}
		}

		updateCurrentTunnel();

		playhead = position;
	}

	/**
	 * Move the internal index to the next tunnel in the entry list without
	 * calling updateCurrentTunnel().
	 */
	public synchronized void skipToNextTunnel() {

		if (currentEntry == null) {
			return;
		}
		Long key = currentEntry.getKey();
		Map.Entry<Long, AdTunnel> entry = tunnels.higherEntry(key);

		// This neither rewinds the tunnel nor updates the load and midroll positions, which keep
		// the values of the previous tunnel.
		currentEntry = entry;
		currentTunnel = entry != null ? entry.getValue() : null;
	}

	/**
	 * Move the internal index to the given timecode. The playhead is not
	 * affected and updateCurrentTunnel() is not called.
	 * 
	 * @param position
	 *            The playhead position in the parent
	 */
	public synchronized void jumpToTunnel(long position) {

		// Takes the first tunnel at or after the position. When none follows, the result is null
		// and the current tunnel is cleared.
		Map.Entry<Long, AdTunnel> entry = tunnels.ceilingEntry(position);

		currentEntry = entry;
		currentTunnel = entry != null ? entry.getValue() : null;
	}

	/**
	 * Update the position and the current tunnel to match this point. The
	 * argument should be the time the user chose to jump to which can be
	 * different than the playhead.
	 * 
	 * @param position
	 *            The updated position in milliseconds
	 */
	public synchronized void seekTo(long position) {

		Map.Entry<Long, AdTunnel> entry = tunnels.lowerEntry(position);

		// continuous play or first time seek is before tunnel
		if (position >= playhead) {

			if (entry != null) {

				AdTunnel tunnel = entry.getValue();
				long startPosition = tunnel.getStartPosition();

				// A tunnel starting at 0 is chosen again while the seek target lies inside it,
				// even though it does not raise the last start.
				if (startPosition > lastStartPosition || (startPosition == 0 && position < tunnel
						.getStartPosition() + tunnel.getDuration())) {
					lastStartPosition = startPosition;
					currentEntry = entry;
				} else {
					currentEntry = tunnels.ceilingEntry(position);
				}
			} else {
				currentEntry = tunnels.ceilingEntry(position);
			}

			// middle jump (backwards)
		} else {

			if (entry != null) {

				AdTunnel tunnel = entry.getValue();
				lastStartPosition = entry.getValue().getStartPosition();

				if (position >= tunnel.getStartPosition()
						&& position < tunnel.getStartPosition()
								+ tunnel.getDuration()) {
					currentEntry = entry;
				} else {
					currentEntry = tunnels.ceilingEntry(position);
				}
			} else {
				// With no tunnel before the target, the first tunnel at or after it becomes current.
				lastStartPosition = 0;
				currentEntry = tunnels.ceilingEntry(position);
			}
		}

		// seekTo does not call updateCurrentTunnel, so the tunnel is not rewound and the load and
		// midroll positions are not recomputed.
		currentTunnel = currentEntry != null ? currentEntry.getValue() : null;

		if (currentTunnel != null && position >= currentTunnel.getStartPosition() && position < currentTunnel
				.getStartPosition() + currentTunnel.getDuration()) {
			// Inside the tunnel, the playhead moves back to the tunnel start so the next
			// updatePosition sees forward play. Example: for a tunnel at 30000 lasting 20000, a
			// seek to 40000 sets the playhead to 30000.
			playhead = currentTunnel.getStartPosition();
		} else {
			playhead = position;
		}
	}

	/**
	 * Reset the tunnels and the internal state.
	 */
	public synchronized void reset() {
		// Clears the map in place, so a map obtained from getTunnels becomes empty too.
		tunnels.clear();
		currentEntry = null;
		currentTunnel = null;
		loadPosition = midrollPosition = null;
		lastStartPosition = playhead = 0;
	}

	/**
	 * Dispatch an event to the listener
	 * 
	 * @param evt
	 */
	public void dispatchEvent(AdsEvent evt) {
		if (eventListener != null) {
			// Runs on the caller's thread and does nothing without a listener.
			eventListener.onAdsEvent(evt);
		}
	}

	/**
	 * Tracks the video end
	 * 
	 */
	public void trackComplete(Ad ad) {
		if (ad == null) {
			return;
		}
		dispatchTracking(ad, ad.getTrackingUrls(AdTrackingEventType.Complete),
				EventType.TRACKING_COMPLETE);
	}

	/**
	 * Tracks the creative view
	 * 
	 */
	public void trackCreativeView(Ad ad) {
		if (ad == null) {
			return;
		}
		dispatchTracking(ad,
				ad.getTrackingUrls(AdTrackingEventType.CreativeView),
				EventType.TRACKING_CREATIVE_VIEW);
	}

	public void reportError(AdsError error) {
		if (error == null) {
			return;
		}
		// An error without a url is neither sent nor dispatched.
		String url = error.getUrl();
		if (url == null) {
			return;
		}
		sendRequest(url);
		dispatchEvent(error);
	}

	/**
	 * Tracks the video first quartile
	 * 
	 */
	public void trackFirstQuartile(Ad ad) {
		if (ad == null) {
			return;
		}
		dispatchTracking(ad,
				ad.getTrackingUrls(AdTrackingEventType.FirstQuartile),
				EventType.TRACKING_FIRST_QUARTILE);
	}

	/**
	 * Tracks the video impression
	 * 
	 */
	public void trackImpression(Ad ad) {
		if (ad == null) {
			return;
		}
		dispatchTracking(ad, ad.getImpressions(), EventType.TRACKING_IMPRESSION);
	}

	/**
	 * Tracks the video midpoint
	 * 
	 */
	public void trackMidpoint(Ad ad) {
		if (ad == null) {
			return;
		}
		dispatchTracking(ad, ad.getTrackingUrls(AdTrackingEventType.Midpoint),
				EventType.TRACKING_MIDPOINT);
	}

	/**
	 * Tracks the video pause
	 * 
	 */
	public void trackPause(Ad ad) {
		if (ad == null) {
			return;
		}
		dispatchTracking(ad, ad.getTrackingUrls(AdTrackingEventType.Pause),
				EventType.TRACKING_PAUSE);
	}

	/**
	 * Tracks the video resume
	 * 
	 */
	public void trackResume(Ad ad) {
		if (ad == null) {
			return;
		}
		dispatchTracking(ad, ad.getTrackingUrls(AdTrackingEventType.Resume),
				EventType.TRACKING_RESUME);
	}
}
