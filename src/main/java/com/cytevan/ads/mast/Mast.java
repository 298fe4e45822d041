package com.cytevan.ads.mast;

import com.cytevan.ads.AdsDocument;

import java.util.List;

/**
 * Class representing a MAST document.
 */
public class Mast extends AdsDocument {

    private List<Trigger> triggers;

    public List<Trigger> getTriggers() {
        return triggers;
    }

    public void setTriggers(List<Trigger> triggers) {
        this.triggers = triggers;
    }


    /**
     * The version argument is ignored and nothing is stored.
     */
    public void setVersion(Float version) {
        // N/A
    }

}
