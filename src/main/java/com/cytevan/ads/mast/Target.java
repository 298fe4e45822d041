package com.cytevan.ads.mast;

import java.util.List;

/**
 * Class representing a Target element in a MAST document.
 */
public final class Target {

    private List<Target> targets;


    public void setTargets(List<Target> targets) {
        this.targets = targets;
    }

    /**
     * The id and regionName are accepted but discarded.
     */
    public void setId(String id) {

    }

    public void setRegionName(String regionName) {

    }
}
