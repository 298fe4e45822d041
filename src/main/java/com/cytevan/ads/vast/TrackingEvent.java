/*
 * Plain holder of a VAST tracking entry's event name and URL, filled through setters; both stay
 * null until set.
 */
package com.cytevan.ads.vast;

/**
 * One &lt;Tracking event="..."&gt;url&lt;/Tracking&gt; entry.
 */
public class TrackingEvent {
  private String event;

  private String url;

  public String getEvent() {
    return this.event;
  }

  public String getUrl() {
    return this.url;
  }

  public void setEvent(String event) {
    this.event = event;
  }

  public void setUrl(String url) {
    this.url = url;
  }
}
