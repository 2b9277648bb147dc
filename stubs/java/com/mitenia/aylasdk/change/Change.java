// Stands in for the device-cloud SDK: a change the cloud reports to a device's listeners.
package com.mitenia.aylasdk.change;

public abstract class Change {
    public enum ChangeType {
        /** A property of the device has a new value. */
        Property
    }

    private final ChangeType _type;

    protected Change(ChangeType type) {
        _type = type;
    }

    public ChangeType getType() {
        return _type;
    }
}
