// Stands in for the device-cloud SDK: a listener that ignores both a result and an error.
package com.mitenia.aylasdk.util;

import com.android.volley.Response;
import com.mitenia.aylasdk.error.AylaError;
import com.mitenia.aylasdk.error.ErrorListener;

public class EmptyListener<T> implements Response.Listener<T>, ErrorListener {
    @Override
    public void onResponse(T response) {
    }

    @Override
    public void onErrorResponse(AylaError error) {
    }
}
