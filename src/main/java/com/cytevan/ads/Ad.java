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
	 * apiFramework
	 */
	private String apiFramework;

	/**
	 * Wrapper URLs
	 */
	private List<String> wrapperUrls;

	/**
	 * Error Tracking Urls
	 */
	private List<String> errorUrls;

	/**
	 * MAST, VMAP, etc
	 */
	private ContainerType containerType;

	/**
	 * Advertising system.
	 */
	private String adSystem;

	/**
	 * Duration of the ad.
	 */
	private Long duration;

	/**
	 * Companion Urls
	 */
	private List<String> companionUrls;

	/**
	 * The click through Urls
	 */
	private List<String> clickUrls;

	/**
	 * The description
	 */
	private String description;

	/**
	 * List of impressions
	 */
	private List<String> impressions;

	/**
	 * Title (name) of the ad
	 */
	private String title;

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
	 * Get clickthrough URLs
	 * 
	 * @return The list of urls in string format
	 */
	public List<String> getClickUrls() {
		// The stored list is returned as is, not copied. Changes a caller makes are seen by this
		// ad and by the tracking calls that read it.
		return clickUrls;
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
	 * @return whether an apiFramework is set
	 */
	public boolean hasApiFramework() {
		return apiFramework != null;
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
	 * An additional description for the Ad.
	 * 
	 * @return The additional details about the Ad
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Title (name) of the ad
	 * 
	 * @return The title
	 */
	public String getTitle() {
		return title;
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
	 * Set the wrapper URLs
	 * 
	 * @param wrapperUrls
	 */
	void setWrapperUrls(List<String> wrapperUrls) {
		this.wrapperUrls = wrapperUrls;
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
	 * Set the apiFramework
	 * 
	 * @param superlist
	 */
	void setApiFramework(String superlist) {
		this.apiFramework = superlist;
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
	 * Set the advertising system.
	 * 
	 * @param value
	 */
	void setAdSystem(String value) {
		this.adSystem = value;
	}

	/**
	 * Set the companion URLs
	 * 
	 * @param superlist
	 */
	void setCompanionUrls(List<String> superlist) {
		this.companionUrls = superlist;
	}

	/**
	 * Set the description
	 * 
	 * @param description
	 *            the description of the ad
	 */
	void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Set the click through URLs
	 * 
	 * @param clickList
	 *            List of click through urls
	 */
	void setClickUrls(List<String> clickList) {
		this.clickUrls = clickList;
	}

	/**
	 * Set the title
	 * 
	 * @param title
	 *            the title (name) of the ad
	 */
	void setTitle(String title) {
		this.title = title;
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
	 * Get the apiFramework
	 * 
	 * @return
	 */
	public String getApiFramework() {
		return apiFramework;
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
	 * Get the list of wrapperUrls
	 * 
	 * @return
	 */
	public List<String> getWrapperUrls() {
		return wrapperUrls;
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
	 * Get the advertising system value as a string.
	 * 
	 * @return
	 */
	public String getAdSystem() {
		return adSystem;
	}

	/**
	 * Get the list of companionUrls
	 * 
	 * @return
	 */
	public List<String> getCompanionUrls() {
		return companionUrls;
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
