/*
 * A plain data holder for one condition detail: two int IDs and a property code, each with a
 * getter and setter.
 */
package com.pelvelin.jumppointsdk;

/**
 * No validation is done: ints start at 0 and propertyCode at null until set.
 */
public class AutomationConditionDetails {
    private int id;

    private int condId;
    private String propertyCode;

    public AutomationConditionDetails() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCondId() {
        return condId;
    }

    public void setCondId(int condId) {
        this.condId = condId;
    }

    public String getPropertyCode() {
        return propertyCode;
    }

    public void setPropertyCode(String propertyCode) {
        this.propertyCode = propertyCode;
    }
}
