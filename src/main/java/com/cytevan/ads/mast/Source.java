package com.cytevan.ads.mast;

import com.cytevan.ads.VastContainer;
import com.cytevan.ads.vast.Vast;

import java.util.List;

/**
 * Class representing a Source element in a MAST document.
 */
public final class Source implements VastContainer {

    private String id;
    private List<Source> children;
    private List<Target> targets;
    private Vast vast;

    /**
     * Replaces any earlier VAST document; getVast returns null until this has been called.
     */
    @Override
    public void handleVast(Vast vast) {
        this.vast = vast;
    }

    public String getId() {
        return id;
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

    public void setId(String id) {
        this.id = id;
    }


    /**
     * The title and description are accepted but discarded.
     */
    public void setTitle(String title) {

    }



    public void setDescription(String description) {

    }
}
