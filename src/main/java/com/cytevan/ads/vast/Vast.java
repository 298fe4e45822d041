package com.cytevan.ads.vast;

import com.cytevan.ads.AdsDocument;

import java.util.List;

/**
 * The ad list is null until setAds is called. validated defaults to false. setTimeout ignores its
 * value.
 */
public class Vast extends AdsDocument {
  private List<Ad> ads;
  private String version;
  private boolean validated;

  public List<Ad> getAds() {
    return this.ads;
  }

  public String getVersion() {
    return this.version;
  }

  public boolean isValidated() {
    return this.validated;
  }

  public void setAds(List<Ad> ads) {
    this.ads = ads;
  }

  public void setTimeout(Float timeout) {
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public void setValidated(boolean validated) {
    this.validated = validated;
  }
}
