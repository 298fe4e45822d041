package com.cytevan.ads.vast;

import java.util.List;

/**
 * Base of a VAST creative; only its tracking events are kept (id, sequence, adId and apiFramework
 * are not read).
 */
public abstract class Creative {
  private List<TrackingEvent> trackingEvents;

  public void setId(String id) {
  }

  public void setSequence(Integer sequence) {
  }

  public void setAdId(String adId) {
  }

  public void setApiFramework(String apiFramework) {
  }

  public List<TrackingEvent> getTrackingEvents() {
    return this.trackingEvents;
  }

  public void setTrackingEvents(List<TrackingEvent> trackingEvents) {
    this.trackingEvents = trackingEvents;
  }
}
