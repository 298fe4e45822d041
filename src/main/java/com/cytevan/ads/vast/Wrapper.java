/*
 * Ad that carries a URL string and, as a VastContainer, keeps the Vast last passed to handleVast,
 * which getVast returns. getVast is null until the first call, and each later call replaces the
 * stored document.
 */
package com.cytevan.ads.vast;

import com.cytevan.ads.VastContainer;

/**
 * followAdditionalWrappers defaults to true and allowMultipleAds to false. setFallbackOnNoAd
 * discards its value.
 */
public final class Wrapper extends Ad implements VastContainer {
  private boolean followAdditionalWrappers = true;

  private boolean allowMultipleAds;

  private String url;

  /**
   * Set only through handleVast; there is no other setter for it.
   */
  private Vast vast;

  @Override
  public void handleVast(Vast vast) {
    this.vast = vast;
  }

  public boolean isAllowMultipleAds() {
    return this.allowMultipleAds;
  }

  public boolean isFollowAdditionalWrappers() {
    return this.followAdditionalWrappers;
  }

  public String getUrl() {
    return this.url;
  }

  public Vast getVast() {
    return this.vast;
  }

  public void setAllowMultipleAds(boolean allowMultipleAds) {
    this.allowMultipleAds = allowMultipleAds;
  }

  public void setFollowAdditionalWrappers(boolean followAdditionalWrappers) {
    this.followAdditionalWrappers = followAdditionalWrappers;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setFallbackOnNoAd(boolean fallbackOnNoAd) {
  }
}
