package com.cytevan.ads.vast;

/**
 * An Impression, ClickThrough, ClickTracking or CustomClick URL with its element id (the sort key).
 */
public final class TrackingUrl {
  private String id;

  private String url;

  public String getId() {
    return this.id;
  }

  public String getUrl() {
    return this.url;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setUrl(String url) {
    this.url = url;
  }
}
