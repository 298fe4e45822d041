/*
 * Holds the data that InLine and Wrapper ads share: creatives, error URLs, impression tracking
 * URLs, an id and a sequence number. Getters return the stored list references as given, without
 * copying, so changes the caller makes to a list show through here.
 */
package com.cytevan.ads.vast;

import java.util.List;

/**
 * Base for InLine and Wrapper ads. Every field is null until its setter is called. setAdSystem
 * discards its value.
 */
public abstract class Ad {
  private List<Creative> creatives;

  private List<String> errorUrls;

  private List<TrackingUrl> impressionUrls;

  private String id;

  /**
   * Boxed, so an ad without a sequence is told apart by null.
   */
  private Integer sequence;

  public List<Creative> getCreatives() {
    return this.creatives;
  }

  public List<String> getErrorUrls() {
    return this.errorUrls;
  }

  public String getId() {
    return this.id;
  }

  public List<TrackingUrl> getImpressionUrls() {
    return this.impressionUrls;
  }

  public Integer getSequence() {
    return this.sequence;
  }

  public void setCreatives(List<Creative> creatives) {
    this.creatives = creatives;
  }

  public void setErrorUrls(List<String> errorUrls) {
    this.errorUrls = errorUrls;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setAdSystem(String adSystem) {
  }

  public void setImpressionUrls(List<TrackingUrl> impressionUrls) {
    this.impressionUrls = impressionUrls;
  }

  public void setSequence(Integer sequence) {
    this.sequence = sequence;
  }
}
