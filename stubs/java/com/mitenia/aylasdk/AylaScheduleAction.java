// Stands in for the device-cloud SDK: an action of a device schedule (set a property to a value at
// the start or the end of the schedule).
package com.mitenia.aylasdk;

import java.io.Serializable;

public class AylaScheduleAction implements Serializable, Cloneable {
    public enum AylaScheduleActionFirePoint {
        AtStart, AtEnd, InRange
    }

    private String _key;
    private String _name;
    private String _value;
    private String _baseType;
    private String _type;
    private boolean _active;
    private AylaScheduleActionFirePoint _firePoint = AylaScheduleActionFirePoint.AtEnd;

    /** The cloud's id of the action; null until the action is created. */
    public String getKey() {
        return _key;
    }

    void setKey(String key) {
        _key = key;
    }

    /** Name of the property the action sets. */
    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getValue() {
        return _value;
    }

    public void setValue(String value) {
        _value = value;
    }

    public String getBaseType() {
        return _baseType;
    }

    public void setBaseType(String baseType) {
        _baseType = baseType;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        _type = type;
    }

    public boolean isActive() {
        return _active;
    }

    public void setActive(boolean active) {
        _active = active;
    }

    public void setScheduleActionFirePoint(AylaScheduleActionFirePoint firePoint) {
        _firePoint = firePoint;
    }

    public boolean isAtStart() {
        return _firePoint == AylaScheduleActionFirePoint.AtStart;
    }

    public boolean isAtEnd() {
        return _firePoint == AylaScheduleActionFirePoint.AtEnd;
    }

    @Override
    public AylaScheduleAction clone() {
        try {
            return (AylaScheduleAction) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "AylaScheduleAction " + _key + " " + _name + "=" + _value + " " + _firePoint + (_active ? "" : " (inactive)");
    }
}
