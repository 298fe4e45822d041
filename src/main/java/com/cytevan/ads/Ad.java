package com.cytevan.ads;

import com.cytevan.ads.model.IAd;
import com.cytevan.ads.model.vast.VASTMediaFile;

import java.util.List;
import java.util.Map;

/**
 * This class provides access to the properties of a single ad.
 */

public final class Ad implements IAd {
	/**
	 * Unique ID for the Ad.
	 */
	private String adId;

	/**
	 * Type of the ad.
	 */
	private AdType adType;

	/**
	 * The ClickThrough URL
	 */
	private String clickThroughUrl;

	/**
	 * ClickTracking URLs
	 */
	private List<String> clickTrackingUrls;

	/**
	 * Error Tracking Urls
	 */
	private List<String> errorUrls;

	/**
	 * MAST, VMAP, etc
	 */
	private ContainerType containerType;

	/**
	 * URL of the MAST or VMAP document holding the ad.
	 */
	private String containerId;

	/**
	 * Duration of the ad.
	 */
	private Long duration;

	/**
	 * CustomClick URLs
	 */
	private List<String> customClickUrls;

	/**
	 * Error URLs of the VMAP ad break
	 */
	private List<String> vmapErrorUrls;

	/**
	 * Error URL of the VAST document
	 */
	private String vastErrorUrl;

	/**
	 * List of impressions
	 */
	private List<String> impressions;

	/**
	 * URL of the VAST document
	 */
	private String vastUrl;

	/**
	 * The media file selected for playback.
	 */
	private AdMediaFile mediaFile;

	/**
	 * Map of tracking urls per event type
	 */
	private Map<AdTrackingEventType, List<String>> trackingEvents;

	/**
	 * Instances are created only inside this package, since the class is final and the constructor
	 * protected. Fields start null and are filled through the package-private setters, so every
	 * getter may return null.
	 */
	protected Ad() {
	}

	/**
	 * Get the error URLs of the VMAP ad break
	 * 
	 * @return The list of urls in string format
	 */
	public List<String> getVmapErrorUrls() {
		// The stored list is returned as is, not copied. Changes a caller makes are seen by this
		// ad and by the tracking calls that read it.
		return vmapErrorUrls;
	}

	/**
	 * Get the impression urls associated with this ad.
	 * 
	 * @return The list of urls
	 */
	public List<String> getImpressions() {
		return impressions;
	}

	/**
	 * Get whether the media file is enabled for playback.
	 * 
	 * @return false when there is no media file
	 */
	public boolean isMediaEnabled() {
		// No media file means not playable. Otherwise the flag on the media file decides, and that
		// flag is enabled by default.
		if (mediaFile == null) {
			return false;
		}
		return mediaFile.isEnabled();
	}

	/**
	 * Get the tracking urls of all event types.
	 * 
	 * @return Map of tracking urls per event type
	 */
	public Map<AdTrackingEventType, List<String>> getTrackingEvents() {
		return trackingEvents;
	}

	/**
	 * Get the tracking urls for one event type.
	 * 
	 * @param name
	 *            The event type
	 * @return The urls, or null if none are known
	 */
	public List<String> getTrackingUrls(AdTrackingEventType name) {
		// Returns null both when no map was set and when the map has no entry for this type. The
		// tracking methods in AdsController treat both cases as nothing to send.
		if (trackingEvents == null) {
			return null;
		}
		return trackingEvents.get(name);
	}

	/**
	 * @return whether a ClickThrough URL is set
	 */
	public boolean hasClickThroughUrl() {
		return clickThroughUrl != null;
	}
	
	/**
	 * The actual media file Url for playback.
	 * 
	 * @return The media file url string
	 */
	public String getMediaUrl() {
		if (mediaFile == null) {
			// Null until a media file has been selected.
			return null;
		}
		return mediaFile.getUrl();
	}

	/**
	 * The error URL of the VAST document.
	 * 
	 * @return The error URL
	 */
	public String getVastErrorUrl() {
		return vastErrorUrl;
	}

	/**
	 * URL of the VAST document
	 * 
	 * @return The URL
	 */
	public String getVastUrl() {
		return vastUrl;
	}

	/**
	 * @return a new {@link VASTMediaFile} wrapping the media file
	 */
	@Override
	public VASTMediaFile getMediaFile() {
		// Each call builds a new wrapper, so two calls never return the same object.
		return new VASTMediaFile(mediaFile);
	}

	/**
	 * Set the container type for this ad
	 * 
	 * @param type
	 */
	void setContainerType(ContainerType type) {
		this.containerType = type;
	}

	/**
	 * Set the media file once it has been found.
	 * 
	 * @param info
	 */
	void setMediaFile(AdMediaFile info) {
		this.mediaFile = info;
	}

	/**
	 * Set the adType
	 * 
	 * @param type
	 */
	void setAdType(AdType type) {
		this.adType = type;
	}

	/**
	 * Set the duration of the ad
	 * 
	 * @param duration
	 */
	void setDuration(Long duration) {

		this.duration = duration;
	}

	/**
	 * Set the unique ID for the ad.
	 * 
	 * @param adId
	 */
	void setAdId(String adId) {
		this.adId = adId;
	}

	/**
	 * Set the ClickTracking URLs
	 * 
	 * @param clickTrackingUrls
	 */
	void setClickTrackingUrls(List<String> clickTrackingUrls) {
		this.clickTrackingUrls = clickTrackingUrls;
	}

	/**
	 * Set the tracking urls per event type.
	 * 
	 * @param trackingEvents
	 */
	void setTrackingEvents(Map<AdTrackingEventType, List<String>> trackingEvents) {
		this.trackingEvents = trackingEvents;
	}

	/**
	 * Set the ClickThrough URL
	 * 
	 * @param url
	 */
	void setClickThroughUrl(String url) {
		this.clickThroughUrl = url;
	}

	/**
	 * Set the error tracking urls
	 * 
	 * @param urls
	 */
	void setErrorUrls(List<String> urls) {
		this.errorUrls = urls;
	}

	/**
	 * Set the URL of the MAST or VMAP document.
	 * 
	 * @param value
	 */
	void setContainerId(String value) {
		this.containerId = value;
	}

	/**
	 * Set the CustomClick URLs
	 * 
	 * @param urls
	 */
	void setCustomClickUrls(List<String> urls) {
		this.customClickUrls = urls;
	}

	/**
	 * Set the error URL of the VAST document
	 * 
	 * @param vastErrorUrl
	 *            the error URL
	 */
	void setVastErrorUrl(String vastErrorUrl) {
		this.vastErrorUrl = vastErrorUrl;
	}

	/**
	 * Set the error URLs of the VMAP ad break
	 * 
	 * @param urls
	 *            List of error urls
	 */
	void setVmapErrorUrls(List<String> urls) {
		this.vmapErrorUrls = urls;
	}

	/**
	 * Set the URL of the VAST document
	 * 
	 * @param vastUrl
	 *            the URL of the VAST document
	 */
	void setVastUrl(String vastUrl) {
		this.vastUrl = vastUrl;
	}

	/**
	 * Set the Impression URLs.
	 * 
	 * @param impressions
	 *            The impression urls
	 */
	void setImpressions(List<String> impressions) {
		this.impressions = impressions;
	}

	/**
	 * Get the unique ID
	 * 
	 * @return
	 */
	public String getAdId() {
		return adId;
	}

	/**
	 * Get the adType
	 * 
	 * @return
	 */
	public AdType getAdType() {
		return adType;
	}

	/**
	 * Ad parameters are not supported.
	 * 
	 * @return always null
	 */
	public String getAdParameters() {
		// Ad parameters are never stored, so this is null for every ad.
		return null;
	}

	/**
	 * Get the ClickThrough URL
	 * 
	 * @return
	 */
	public String getClickThroughUrl() {
		return clickThroughUrl;
	}

	/**
	 * Get the list of error urls.
	 * 
	 * @return
	 */
	public List<String> getErrorUrls() {
		return errorUrls;
	}

	/**
	 * Get the list of ClickTracking URLs
	 * 
	 * @return
	 */
	public List<String> getClickTrackingUrls() {
		return clickTrackingUrls;
	}

	/**
	 * Get the container type
	 * 
	 * @return
	 */
	public ContainerType getContainerType() {
		return containerType;
	}

	/**
	 * Get the URL of the MAST or VMAP document.
	 * 
	 * @return
	 */
	public String getContainerId() {
		return containerId;
	}

	/**
	 * Get the list of CustomClick URLs
	 * 
	 * @return
	 */
	public List<String> getCustomClickUrls() {
		return customClickUrls;
	}

	/**
	 * Get the duration of the ad
	 * 
	 * @return
	 */
	public Long getDuration() {
		// Boxed, so null when no duration was set.
		return duration;
	}

	/**
	 * Enumeration for container types
	 * 
	 */
	static enum ContainerType {
		/**
		 * MAST container.
		 */
		MAST,

		/**
		 * VMAP container.
		 */
		VMAP;
	}

}
