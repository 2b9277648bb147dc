/*
 * Builds a Volley request to a URL whose query parameters are merged in once, in the constructor.
 * Headers are rebuilt each time Volley calls getHeaders. Volley's worker thread decodes and parses
 * the answer with a new Gson, and Volley's delivery then hands the result to the success listener.
 * Every Volley failure, including a parse failure, goes through toAylaError before the caller's
 * ErrorListener sees it. _additionalHeaders is the one piece of state callers or subclasses can
 * change after construction, and it is read on each header build.
 */
package com.pelvelin.jumppointsdk;

import android.net.Uri;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mitenia.aylasdk.AylaSessionManager;
import com.mitenia.aylasdk.error.AylaError;
import com.mitenia.aylasdk.error.ErrorListener;
import com.mitenia.aylasdk.error.NetworkError;
import com.mitenia.aylasdk.error.ServerError;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley request to the automation server. It sends the session's access token in the
 * Authorization header, reads the JSON answer into clazz with gson, and reports failures to the
 * ErrorListener as AylaError: an HTTP error answer as ServerError (code and body, so a 409 shows
 * "409" in its message), anything else as NetworkError.
 */
public class JPAPIRequest<T> extends Request<T> {
    private static final String LOG_TAG = "JPAPIRequest";

    /**
     * This is the plain class gson parses into. The types of lists or nested objects inside it
     * come from its field declarations.
     */
    protected final Class<T> _clazz;
    protected final AylaSessionManager _sessionManager;
    /**
     * Headers added to every send, after the Authorization header.
     */
    protected Map<String, String> _additionalHeaders;

    private final Response.Listener<T> _successListener;
    private boolean _logResponse;

    public JPAPIRequest(int method, String uri, Map<String, String> urlParams, Class<T> clazz,
                        AylaSessionManager sessionManager,
                        Response.Listener<T> successListener,
                        final ErrorListener errorListener) {
        // The wrapper is built inline because super needs the listener before any field is set. A
        // null ErrorListener makes errors be dropped.
        super(method, withParams(uri, urlParams), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorListener != null) {
                    errorListener.onErrorResponse(toAylaError(error));
                }
            }
        });
        _clazz = clazz;
        _sessionManager = sessionManager;
        _successListener = successListener;
    }

    /**
     * Logs the raw answer of this request when it arrives.
     */
    public void logResponse() {
        _logResponse = true;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        if (_sessionManager != null) {
            // With no session manager, the request goes out with no Authorization header. The
            // token is read on every send, so a refreshed token is picked up when the request is
            // retried.
            headers.put("Authorization", "auth_token " + _sessionManager.getAccessToken());
        }
        headers.put("Accept", "application/json");
        if (_additionalHeaders != null) {
            // These are added last, so a key here replaces the Authorization or Accept value set
            // above.
            headers.putAll(_additionalHeaders);
        }
        return headers;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the answer's Content-Type header and falls back to UTF-8 when
            // none is given.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            if (_logResponse) {
                Log.d(LOG_TAG, getUrl() + " -> " + response.statusCode + " " + json);
            }
            // A body that is empty or only whitespace delivers null to the success listener
            // instead of reaching gson. For example, "  " gives null.
            T result = json.trim().isEmpty() ? null : new Gson().fromJson(json, _clazz);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (_successListener != null) {
            _successListener.onResponse(response);
        }
    }

    private static String withParams(String uri, Map<String, String> urlParams) {
        // When the map is null or empty, the URI is used exactly as given.
        if (urlParams == null || urlParams.isEmpty()) {
            return uri;
        }
        Uri.Builder builder = Uri.parse(uri).buildUpon();
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            // appendQueryParameter encodes each key and value. For example, the value "a b" goes
            // out as a%20b.
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }

    private static AylaError toAylaError(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        if (response != null) {
            // The error body is decoded with the platform's default charset. A missing body
            // becomes "".
            String body = response.data == null ? "" : new String(response.data);
            return new ServerError(response.statusCode, body);
        }
        String message = error.getMessage();
        // A Volley error with no message is named by its class instead. For example, a
        // TimeoutError without a message gives a NetworkError with the message "TimeoutError".
        if (message == null) {
            message = error.getClass().getSimpleName();
        }
        return new NetworkError(message);
    }
}
