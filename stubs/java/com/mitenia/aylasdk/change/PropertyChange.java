// Stands in for the device-cloud SDK: a property of a device took a new value.
package com.mitenia.aylasdk.change;

public class PropertyChange extends Change {
    private final String _propertyName;

    public PropertyChange(String propertyName) {
        super(ChangeType.Property);
        _propertyName = propertyName;
    }

    public String getPropertyName() {
        return _propertyName;
    }

    @Override
    public String toString() {
        return "PropertyChange " + _propertyName;
    }
}
