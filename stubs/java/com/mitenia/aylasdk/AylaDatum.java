// Stands in for the device-cloud SDK: a named value stored for the signed-in user.
package com.mitenia.aylasdk;

public class AylaDatum {
    private final String _key;
    private final String _value;

    AylaDatum(String key, String value) {
        _key = key;
        _value = value;
    }

    public String getKey() {
        return _key;
    }

    public String getValue() {
        return _value;
    }
}
