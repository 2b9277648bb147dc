/*
 * A request that sends a JSON string as its body with the content type application/json, reusing
 * JPAPIRequest for URL, parsing, session and callbacks.
 */
package com.pelvelin.jumppointsdk;

import com.android.volley.Response;
import com.mitenia.aylasdk.AylaSessionManager;
import com.mitenia.aylasdk.error.ErrorListener;

import java.util.HashMap;
import java.util.Map;

public class JPJsonRequest<T> extends JPAPIRequest<T> {
    protected byte[] _bodyData;

    public JPJsonRequest(int method, String uri, String json,
                       Map<String, String> urlParams, Class<T> clazz,
                       AylaSessionManager sessionManager,
                       Response.Listener<T> responseListener,
                       ErrorListener errorListener) {
        super(method, uri, urlParams, clazz, sessionManager, responseListener, errorListener);
        // Ensures the inherited header map exists, so later code can add headers without a null
        // check.
        if (_additionalHeaders == null) {
            _additionalHeaders = new HashMap<>();
        }
        // Encodes once at construction using the platform default charset, which is UTF-8 on
        // Android; a null json throws NullPointerException here.
        _bodyData = json.getBytes();
    }

    /**
     * Returns the bytes stored at construction, so every send of this request carries the same
     * body.
     */
    @Override
    public byte[] getBody() {
        return _bodyData;
    }

    /**
     * Overrides Volley's default form-encoded content type so the server reads the body as JSON.
     */
    @Override
    public String getBodyContentType() {
        return "application/json";
    }
}
