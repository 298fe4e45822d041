/*
 * Holds one MAST Condition element as plain strings, plus a list of nested Condition objects, so
 * conditions can form a tree. Setters store their argument unchecked, and getters return the
 * stored reference, or null if it was never set.
 */
package com.cytevan.ads.mast;

import java.util.List;

/**
 * Class representing a Condition element in a MAST document.
 */
public final class Condition {

    private String name;
    private String operator;
    private String type;
    private String value;
    /**
     * The list is kept by reference, so later changes the caller makes to it show through
     * getSubConditions.
     */
    private List<Condition> subConditions;


    public List<Condition> getSubConditions() {
        return subConditions;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getOperator() {
        return operator;
    }

    public void setSubConditions(List<Condition> subConditions) {
        this.subConditions = subConditions;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }
}
