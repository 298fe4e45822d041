/*
 * A mutable holder for one ad break: its ad source, break type, break id and tracking events, each
 * set and read through plain accessors.
 */
package com.cytevan.ads.vmap;

import java.util.List;

public final class AdBreak {
	
	/**
	 * All fields stay null until their setters run, because the no-argument constructor assigns
	 * nothing.
	 */
	private AdSource adSource;
	private String breakType;
    private String breakId;
    private List<TrackingEvent> trackingEvents;
	
	public AdBreak() { }
	
	public void setTimeOffset(String timeOffset) {
	}
	
	public AdSource getAdSource() {
		return adSource;
	}
	public String getBreakType() {
		return breakType;
	}
	public String getBreakId() {
		return breakId;
	}
    public List<TrackingEvent> getTrackingEvents() {
		return trackingEvents;
	}
	public void setAdSource(AdSource adSource) {
		this.adSource = adSource;
	}
	public void setBreakType(String breakType) {
		this.breakType = breakType;
	}
	public void setBreakId(String breakId) {
		this.breakId = breakId;
	}
	/**
	 * The list is stored as given, and the getter returns that same list, so later changes by the
	 * caller show through here.
	 */
	public void setTrackingEvents(List<TrackingEvent> trackingEvents) {
		this.trackingEvents = trackingEvents;
	}
}
