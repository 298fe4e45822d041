/*
 * Keeps a source URL, a raw ad data string and a follow-redirects flag, and holds the Vast object
 * delivered through the VastContainer callback.
 */
package com.cytevan.ads.vmap;

import com.cytevan.ads.VastContainer;
import com.cytevan.ads.vast.Vast;

public final class AdSource implements VastContainer {
    /**
     * New sources follow redirects until setFollowRedirects(false).
     */
    private boolean followRedirects = true;
    /**
     * This and the source URL are null until their setters are called.
     */
    private String vastAdData;
    private String sourceUrl;
    private Vast vast;
    
	public AdSource() { }

	/**
	 * Each call replaces any earlier Vast, and getVast returns null until the first call.
	 */
	@Override
	public void handleVast(Vast vast) {
		this.vast = vast;
	}

	public void setAllowMultipleAds(boolean allowMultipleAds) {
	}

	public void setId(String id) {
	}

	public void setTemplateType(String templateType) {
	}
	
	public boolean isFollowRedirects() {
		return followRedirects;
	}
	
	public String getSourceUrl() {
		return sourceUrl;
	}
	public String getVastAdData() {
		return vastAdData;
	}
	public Vast getVast() {
		return vast;
	}
	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}
	public void setFollowRedirects(boolean followRedirects) {
		this.followRedirects = followRedirects;
	}
	public void setVastAdData(String vastAdData) {
		this.vastAdData = vastAdData;
	}
}
