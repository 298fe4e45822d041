/*
 * Holds one MAST Source element: its URI, nested child sources and targets, plus the Vast document
 * passed in through handleVast, which getVast later returns.
 */
package com.cytevan.ads.mast;

import com.cytevan.ads.VastContainer;
import com.cytevan.ads.vast.Vast;

import java.util.List;

/**
 * Class representing a Source element in a MAST document.
 */
public final class Source implements VastContainer {

    private String uri;
    private List<Source> children;
    private List<Target> targets;
    /**
     * Stays null until handleVast is called, so getVast returns null before a VAST document has
     * been handed to this source.
     */
    private Vast vast;

    @Override
    public void handleVast(Vast vast) {
        this.vast = vast;
    }

    public String getUri() {
        return uri;
    }

    public Vast getVast() {
        return vast;
    }

    public void setChildren(List<Source> children) {
        this.children = children;
    }


    public void setTargets(List<Target> targets) {
        this.targets = targets;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }


    /**
     * The altReference and format are accepted but discarded.
     */
    public void setAltReference(String altReference) {

    }



    public void setFormat(String format) {

    }
}
