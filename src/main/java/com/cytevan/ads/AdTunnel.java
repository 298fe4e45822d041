package com.cytevan.ads;

import com.cytevan.ads.model.IAd;
import com.cytevan.ads.model.IAdTunnel;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of ads played at one position of the main video, with a cursor over the list. The cursor
 * methods are synchronized, but the setters are not.
 */
public final class AdTunnel implements IAdTunnel {

	/**
	 * List of ads in this Tunnel.
	 * 
	 */
	protected List<Ad> ads;

	/**
	 * Keep track of which ad is current
	 * 
	 * @see #currentAd()
	 */
	protected Integer currentIndex = 0;

	/**
	 * Total duration in milliseconds
	 */
	private long duration;

	/**
	 * Load position: the start position minus 10 seconds, but not below 0.
	 */
	private long loadPosition;

	/**
	 * Play start time as an offset from the beginning of the main video
	 */
	private long startPosition;

	/**
	 * Behavior type, such as preroll, midroll, or endroll.
	 */
	private TunnelType type;

	/**
	 * Return the current ad within the list.
	 * 
	 * @return {@link Ad} or null if the index is past the end of the list
	 */
	@Override
	public synchronized Ad currentAd() {
		// The index can run past the end after goToNextAd, so this returns null instead of
		// throwing.
		if (ads.isEmpty() || currentIndex >= ads.size()) {
			return null;
		}
		return ads.get(currentIndex);
	}

	/**
	 * Get the current index
	 * 
	 * @return current index
	 */
	public synchronized int currentIndex() {
		return currentIndex;
	}

	/**
	 * @return the internal list of ads
	 */
	List<Ad> getAdList() {
		return ads;
	}

	/**
	 * Get a copy of the list of ads.
	 * 
	 * @return the list, or null if there is none
	 */
	@Override
	public List<IAd> getAds() {
		if (ads == null) {
			return null;
		}
		// A new list on each call, so callers may change it without touching the tunnel. The Ad
		// objects themselves are shared.
		return new ArrayList<IAd>(ads);
	}

	/**
	 * Get the duration of the tunnel in milliseconds.
	 * 
	 * @return duration
	 */
	@Override
	public long getDuration() {
		return duration;
	}

	/**
	 * Get the position at which this tunnel should begin to load.
	 * 
	 * @return load position
	 */
	@Override
	public long getLoadPosition() {
		return loadPosition;
	}

	/**
	 * @return the start position
	 */
	public long getStartPosition() {
		return startPosition;
	}

	/**
	 * Get the type of the tunnel.
	 * 
	 * @return {@link TunnelType}
	 */
	@Override
	public TunnelType getType() {
		return type;
	}

	/**
	 * @return the type as a lower case name
	 */
	public String getTypeName() {
		switch (type) {
		case PREROLL:
			return "preroll";
		case MIDROLL:
			return "midroll";
		case ENDROLL:
			return "endroll";
		}
		// Reached for any type the switch does not list.
		return "unknown";
	}

	/**
	 * Advance the current index and return the new current ad. The list
	 * itself is not changed.
	 * 
	 * @see #currentAd
	 * @return {@link Ad} or null if the index is past the end of the list
	 */
	@Override
	public synchronized Ad goToNextAd() {

		// The index is raised even past the end. Further calls keep returning null until rewind
		// sets it back to 0.
		currentIndex++;

		if (ads.isEmpty() || currentIndex >= ads.size()) {
			return null;
		}

		return ads.get(currentIndex);
	}

	/**
	 * Return the next ad in the list if present.
	 * 
	 * @return {@link Ad} the next ad in the list or null
	 */
	public synchronized Ad nextAd() {

		if (ads.isEmpty() || currentIndex + 1 >= ads.size()) { // rules out
															// invalid indexing,
															// as well as no
															// ads or a single
															// item in it
			return null;
		}

		return ads.get(currentIndex + 1);
	}

	/**
	 * Set the internal index back to 0 so that currentAd returns the first item
	 * in the list.
	 */
	public synchronized void rewind() {
		currentIndex = 0;
	}

	/**
	 * Set the internal list of ads
	 * 
	 * @param ads
	 *            The list of ads
	 */
	void setAdList(List<Ad> ads) {
		this.ads = ads;
	}

	/**
	 * Set the internal duration in milliseconds
	 * 
	 * @param duration
	 *            The tunnel duration
	 */
	public void setDuration(long duration) {
		this.duration = duration;
	}

	/**
	 * Set the start time in milliseconds. This also determines the load time.
	 * 
	 * @param position
	 */
	void setStartPosition(long position) {
		this.startPosition = position;
		// Loading starts 10 seconds before the start, clamped at 0. Example: a start of 25000
		// gives a load position of 15000, and a start of 4000 gives 0.
		this.loadPosition = Math.max(0, position - 10000);
	}

	/**
	 * Set the type
	 * 
	 * @param type
	 */
	void setType(TunnelType type) {
		this.type = type;
	}

	/**
	 * Return the type name with the start and end in seconds.
	 */
	@Override
	public String toString() {
		try {
			// Example: a MIDROLL at 5000 ms lasting 30000 ms prints "[MIDROLL] 5.00 -> 35.00". The
			// default locale decides the decimal separator.
			return String.format("[%s] %.2f -> %.2f", type != null ? type.name()
					: "", startPosition / 1000.0, (startPosition + duration) / 1000.0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "AdTunnel";
	}
}
