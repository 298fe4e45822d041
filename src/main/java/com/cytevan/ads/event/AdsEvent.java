package com.cytevan.ads.event;

import com.cytevan.ads.Ad;
import com.cytevan.ads.AdTunnel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Event describing a state change of the ads player, convertible to a map of parameters.
 *
 */
public class AdsEvent {

	protected String domain;
	protected String url;
	protected String mediaUrl;
	
	protected Ad ad;
	protected AdTunnel tunnel;
	protected Map<Long, AdTunnel> tunnels;
	
	protected EventType type;
	protected EventCode code;
	
	/**
	 * @return the integer value of this event's type.
	 */
	public int getTypeValue() {
		return type.getValue();
	}
		
	/**
	 * @return the code (EventCode) of the event.
	 */
	public EventCode getCode() {
		return code;
	}
		
	/**
	 * @return the type (EventType) of the event (e.g. TRACKING_IMPRESSION).
	 */
	public EventType getType() {
		return type;
	}

	/**
	 * @return	the URL of this event that has been trigger (e.g. ad clickthrough or tracking uri)
	 */
	public String getUrl() {
		return url;
	}
	
	/**
	 * Set the currently playing ad
	 * @param ad the currently playing ad
	 */
	public void setAd(Ad ad) {
		this.ad = ad;
	}
	
	/**
	 * Set the currently playing tunnel
	 * @param tunnel the currently playing tunnel
	 */
	public void setTunnel(AdTunnel tunnel) {
		this.tunnel = tunnel;
	}
	
	/**
	 * Set the list of tunnels for this event
	 * @param tunnels the list of tunnels from current event
	 */
	public void setTunnels(Map<Long, AdTunnel> tunnels) {
		this.tunnels = tunnels;
	}	
	
	/**
	 * set the domain for this event
	 * @param domain	the new domain
	 */
	public void setDomain(String domain) {
		this.domain = domain;
	}

	/**
	 * set the url of the media currently playing with ad
	 * @param mediaUrl	the new media url
	 */
	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	/**
	 * set the ads url
	 * @param url	the new url
	 */
	public void setUrl(String url) {
		this.url = url;
	}
		
	/**
	 * @param type		type of the ad event
	 */
	public AdsEvent(EventType type) {
		// Events built without a code use UNSET, which toString then leaves out.
		this(type, EventCode.UNSET);
	}	

	/**
	 * @param type		type of the ad event
	 * @param code	code (optional) of the event
	 */
	public AdsEvent(EventType type, EventCode code) {
		
		this.type = type;
		this.code = code;
		
	}	
			
	/**
	 * Convert this event to a map of parameters
	 * @return map of parameters of this event
	 */
	public Map<String, Object> toMap() {
		
		Map<String, Object> map = new HashMap<String, Object>();

			// Each key is present only when its source is non-null, so every key in the map is
			// optional.
			if (domain!=null) {
				map.put("domain", domain);
			}
			
			if (url!=null) {
				map.put("url", url);
			}

			if (mediaUrl!=null) {
				map.put("mediaUrl", mediaUrl);
			}

			if (ad!=null) {
				map.put("ad", ad);
				
				// Send the ad's id, and its VAST URL as adTitle
				map.put("adID", ad.getAdId());
				map.put("adTitle", ad.getVastUrl());

				// Send extra informations for click event
				if (type==EventType.CLICKTHROUGH_AVAILABLE) {
					
					map.put("clickThrough", ad.getClickThroughUrl());
					
					List<String> clickTracking = ad.getClickTrackingUrls();
					if (clickTracking!=null && !clickTracking.isEmpty()) {
						// The list is copied, so later changes to the ad's list do not alter the
						// returned map.
						map.put("clickTrackings", new ArrayList<String>(clickTracking));
					}

					List<String> customClicks = ad.getCustomClickUrls();
					if (customClicks!=null && !customClicks.isEmpty()) {
						map.put("customClicks", new ArrayList<String>(customClicks));
					}

				}
				
			}
			
			if (tunnel!=null) {
				map.put("tunnel_type", tunnel.getTypeName());
				map.put("ads", tunnel.getAds());
				// Reported divided by 1000; for an integral position the remainder is dropped,
				// e.g. 90500 becomes 90.
				map.put("startPosition", (tunnel.getStartPosition()/1000L));
			}
			
			if (tunnels!=null) {
				
				List<AdTunnel> midrolls = new ArrayList<AdTunnel>();
			
				// There is one preroll key and one endroll key, so a later tunnel of the same type
				// replaces an earlier one. Midrolls keep the map's iteration order.
				for (java.util.Map.Entry<Long, AdTunnel> entry : tunnels.entrySet()) {
					
					AdTunnel tunnel = entry.getValue();
					// Types other than these three are skipped; a null type throws
					// NullPointerException from the switch.
					switch(tunnel.getType()) {
		
						case PREROLL:
							map.put("preroll", tunnel);
							break;
							
						case MIDROLL:
							midrolls.add(tunnel);
							break;
							
						case ENDROLL:
							map.put("endroll", tunnel);
							break;
							
					}

				}

				// Present, possibly empty, whenever tunnels were set.
				map.put("midrolls", midrolls);
				
			}
			
		return map;
		
	}
		
	public String toString() {
		
		String str = type.toString();
		
		// The code is appended only when it is not UNSET, so the result can be just "START_AD
		// [0x10000401]".
		if (code!=EventCode.UNSET)
			str += ": "+code.toString(); 

		return str;
		
	}

}
