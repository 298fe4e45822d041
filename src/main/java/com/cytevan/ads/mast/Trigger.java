package com.cytevan.ads.mast;

import java.util.List;

/**
 * Class representing a Trigger element in a MAST document.
 */
public final class Trigger {

    /**
     * These lists stay null until set, so getSources and getStartConditions may return null.
     */
    private List<Condition> startConditions;
    private List<Condition> endConditions;
    private List<Source> sources;

    public List<Source> getSources() {
        return sources;
    }

    public List<Condition> getStartConditions() {
        return startConditions;
    }

    public void setEndConditions(List<Condition> endConditions) {
        this.endConditions = endConditions;
    }

    public void setSources(List<Source> sources) {
        this.sources = sources;
    }

    public void setStartConditions(List<Condition> startConditions) {
        this.startConditions = startConditions;
    }

    /**
     * The id and description are accepted but discarded.
     */
    public void setId(String id) {

    }

    public void setDescription(String description) {

    }
}
