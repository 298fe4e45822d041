package com.cytevan.ads.vast;

import com.cytevan.ads.AdsDocument;

import java.util.List;

/**
 * The ad list is null until setAds is called. empty defaults to false. setVersion ignores its
 * value.
 */
public class Vast extends AdsDocument {
  private List<Ad> ads;
  private String errorUrl;
  private boolean empty;

  public List<Ad> getAds() {
    return this.ads;
  }

  public String getErrorUrl() {
    return this.errorUrl;
  }

  public boolean isEmpty() {
    return this.empty;
  }

  public void setAds(List<Ad> ads) {
    this.ads = ads;
  }

  public void setVersion(Float version) {
  }

  public void setErrorUrl(String errorUrl) {
    this.errorUrl = errorUrl;
  }

  public void setEmpty(boolean empty) {
    this.empty = empty;
  }
}
