package com.cytevan.ads.vmap;

import com.cytevan.ads.VastContainer;
import com.cytevan.ads.vast.Vast;

/**
 * Source of a break's ads. handleVast stores the Vast, replacing any earlier one.
 */
public final class AdSource implements VastContainer {
    /**
     * New sources start enabled until setEnabled(false).
     */
    private boolean enabled = true;
    private String sourceId;
    private String sourceUrl;
    private Vast vast;
    
	public AdSource() { }

	@Override
	public void handleVast(Vast vast) {
		this.vast = vast;
	}

	public void setSkippable(boolean skippable) {
	}

	public void setTitle(String title) {
	}

	public void setDescription(String description) {
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public String getSourceUrl() {
		return sourceUrl;
	}
	public String getSourceId() {
		return sourceId;
	}
	public Vast getVast() {
		return vast;
	}
	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}
}
