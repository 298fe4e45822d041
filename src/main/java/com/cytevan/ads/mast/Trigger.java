package com.cytevan.ads.mast;

import java.util.List;

/**
 * Class representing a Trigger element in a MAST document.
 */
public final class Trigger {

    /**
     * These lists stay null until set, so getSources and getConditions may return null.
     */
    private List<Condition> conditions;
    private List<Condition> endConditions;
    private List<Source> sources;

    public List<Source> getSources() {
        return sources;
    }

    public List<Condition> getConditions() {
        return conditions;
    }

    public void setEndConditions(List<Condition> endConditions) {
        this.endConditions = endConditions;
    }

    public void setSources(List<Source> sources) {
        this.sources = sources;
    }

    public void setConditions(List<Condition> conditions) {
        this.conditions = conditions;
    }

    /**
     * The name and description are accepted but discarded.
     */
    public void setName(String name) {

    }

    public void setDescription(String description) {

    }
}
