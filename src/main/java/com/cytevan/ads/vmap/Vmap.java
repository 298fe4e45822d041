/*
 * An ads document that keeps its ad breaks as one list; the getter returns the same reference the
 * setter stored.
 */
package com.cytevan.ads.vmap;

import com.cytevan.ads.AdsDocument;

import java.util.List;

public class Vmap extends AdsDocument {
    private List<AdBreak> adBreaks;

    public List<AdBreak> getAdBreaks() {
		return adBreaks;
	}
    public void setVersion(Float version) {
    }
	public void setAdBreaks(List<AdBreak> adBreaks) {
		this.adBreaks = adBreaks;
	}
}
