// Stands in for the IR code database SDK's key-value store. Values live in memory for the life of
// the process (the app reads a value back within the same run, e.g. the AC state after matching).
package com.hzy.tvmao.utils;

import java.util.HashMap;
import java.util.Map;

public class DataStoreUtil {
    private static final DataStoreUtil INSTANCE = new DataStoreUtil();

    private final Map<String, String> values = new HashMap<>();

    public static DataStoreUtil i() {
        return INSTANCE;
    }

    public synchronized void putString(String key, String value) {
        values.put(key, value);
    }

    public synchronized String getString(String key, String defValue) {
        String value = values.get(key);
        return value != null ? value : defValue;
    }
}
