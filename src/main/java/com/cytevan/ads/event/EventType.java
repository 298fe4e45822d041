package com.cytevan.ads.event;

/**
 * AdsEvent type enumeration.
 * 
 */
public enum EventType {

	/**
	 * Unset event ID.
	 */
	UNSET (0x0),
	/**
	 * Unknown error ID.
	 */
	UNKNOWN_ERROR (0x10000300),
	/**
	 * Vast error ID.
	 */
	VAST_ERROR (0x10000301),
	/**
	 * Vmap error ID.
	 */
	VMAP_ERROR (0x10000302),
	/**
	 * File error ID.
	 */
	FILE_ERROR (0x10000303),
	/**
	 * Could not load file error ID.
	 */
	COULD_NOT_LOAD_FILE_ERROR (0x10000304),
	/**
	 * Player error ID.
	 */
	PLAYER_ERROR (0x10000305),
	/**
	 * ClickThrough available ID.
	 */
	CLICKTHROUGH_AVAILABLE (0x10000400),
	/**
	 * Ad started ID.
	 */
	START_AD (0x10000401),
	/**
	 * Ad ended ID.
	 */
	END_AD (0x1000040A),
	/**
	 * Ad preload ID.
	 */
	PRELOAD_AD (0x10000407),
	/**
	 * ad tunnel started ID.
	 */
	START_AD_TUNNEL (0x10000402),
	/**
	 * Ad tunnel ended ID.
	 */
	END_AD_TUNNEL (0x1000040B),
	/**
	 * Ad tunnel preload ID.
	 */
	PRELOAD_AD_TUNNEL (0x10000406),
	/**
	 * Ad stream resumed ID.
	 */
	RESUME_STREAM (0x10000404),	
	/**
	 * Stream interrupted ID.
	 */
	INTERRUPT_STREAM (0x10000409),	
	/**
	 * Stream loaded ID.
	 */
	STREAM_LOADED (0x10000405),	
	/**
	 * Ads data loaded ID.
	 */
	ADS_LOADED (0x10000408),
	/**
	 * Ad impression tracking ID.
	 */
	TRACKING_IMPRESSION (0x10000500),
	/**
	 * Ad creative view tracking ID.
	 */
	TRACKING_CREATIVE_VIEW (0x10000501),
	/**
	 * Ad video start tracking ID.
	 */
	TRACKING_START (0x10000502),
	/**
	 * Ad first quartile tracking ID.
	 */
	TRACKING_FIRST_QUARTILE (0x10000503),
	/**
	 * Ad mid point tracking ID.
	 */
	TRACKING_MIDPOINT (0x10000504),
	/**
	 * Ad third quartile tracking ID.
	 */
	TRACKING_THIRD_QUARTILE (0x10000505),
	/**
	 * Ad video complete tracking ID.
	 */
	TRACKING_COMPLETE (0x10000506),
	/**
	 * Ad video pause tracking ID.
	 */
	TRACKING_PAUSE (0x10000507),
	/**
	 * Ad video resume tracking ID.
	 */
	TRACKING_RESUME (0x10000508),
	/**
	 * Ad vast error tracking ID.
	 */
	TRACKING_VAST_ERROR (0x10000509),
	/**
	 * Ad vmap error tracking ID.
	 */
	TRACKING_VMAP_ERROR (0x10000510),
	/**
	 * Ad click tracking ID.
	 */
	TRACKING_CLICK (0x10000511),

	;
	
	private int value;
	
	private EventType(int value) {
		this.value = value;
	}
	
	/**
	 * Values do not follow declaration order (END_AD 0x1000040A is declared right after START_AD
	 * 0x10000401), so compare by value, not by ordinal().
	 */
	public int getValue() {
		return this.value;
	}
	
	/**
	 * Name followed by the hexadecimal value, e.g. "TRACKING_IMPRESSION [0x10000500]" or "UNSET
	 * [0x0]".
	 */
	@Override
	public String toString() {
		return this.name()+" ["+"0x"+Integer.toHexString(value)+"]";
	}
	
}
