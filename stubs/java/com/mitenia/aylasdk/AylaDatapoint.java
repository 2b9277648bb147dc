// Stands in for the device-cloud SDK: one value sent to (or reported by) a device property.
package com.mitenia.aylasdk;

public class AylaDatapoint {
    private final Object _value;

    AylaDatapoint(Object value) {
        _value = value;
    }

    /** Integer for boolean and integer properties, String for string properties, Double for decimal ones. */
    public Object getValue() {
        return _value;
    }

    @Override
    public String toString() {
        return "AylaDatapoint " + _value;
    }
}
