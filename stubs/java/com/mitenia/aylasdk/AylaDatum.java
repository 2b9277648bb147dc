// Stands in for the device-cloud SDK: a named value stored for the signed-in user.
package com.mitenia.aylasdk;

public class AylaDatum {
    private final String _key;
    private final String _value;
    private final String _createdAt;
    private final String _updatedAt;

    AylaDatum(String key, String value, String createdAt, String updatedAt) {
        _key = key;
        _value = value;
        _createdAt = createdAt;
        _updatedAt = updatedAt;
    }

    public String getKey() {
        return _key;
    }

    public String getValue() {
        return _value;
    }

    public String getCreatedAt() {
        return _createdAt;
    }

    public String getUpdatedAt() {
        return _updatedAt;
    }
}
