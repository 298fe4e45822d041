/*
 * Click data for a linear creative: one click-through TrackingUrl plus lists of click-tracking and
 * custom-click TrackingUrls. Each field is null until set, and lists are returned as stored.
 */
package com.cytevan.ads.vast;

import java.util.List;

public final class VideoClicks {
  /**
   * A single value, unlike the two list fields.
   */
  private TrackingUrl clickThrough;

  private List<TrackingUrl> clickTracking;

  private List<TrackingUrl> customClicks;

  public TrackingUrl getClickThrough() {
    return this.clickThrough;
  }

  public List<TrackingUrl> getClickTracking() {
    return this.clickTracking;
  }

  public List<TrackingUrl> getCustomClicks() {
    return this.customClicks;
  }

  public void setClickThrough(TrackingUrl clickThrough) {
    this.clickThrough = clickThrough;
  }

  public void setClickTracking(List<TrackingUrl> clickTracking) {
    this.clickTracking = clickTracking;
  }

  public void setCustomClicks(List<TrackingUrl> customClicks) {
    this.customClicks = customClicks;
  }
}
