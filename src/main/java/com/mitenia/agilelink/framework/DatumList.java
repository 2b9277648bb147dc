/*
 * fetch reads the datum under key() and decodes it item by item with the codec into a typed array.
 * fetchOrEmpty wraps fetch and turns a 404 into an empty list. save encodes the whole list, then
 * tries an update and falls back to a create on a 404. Before any cloud call, every one of these
 * checks for a session and reports a Precondition error, with no success callback, when there is
 * none. key() reads appId from AMAPCore's session parameters, so AMAPCore.initialize must run
 * before any call here.
 */
package com.mitenia.agilelink.framework;

import com.android.volley.Response;
import com.mitenia.aylasdk.AylaDatum;
import com.mitenia.aylasdk.AylaSessionManager;
import com.mitenia.aylasdk.error.AylaError;
import com.mitenia.aylasdk.error.ErrorListener;
import com.mitenia.aylasdk.error.ServerError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of items kept as one JSON array in the signed-in user's datum store, under the key
 * appId + "-" + name. The automations, batch actions, device actions, geofences and beacons are
 * kept this way. Fetching a list that was never saved fails with the cloud's 404 ServerError,
 * which the callers read as "none yet".
 */
public class DatumList<T> {
    /** Turns an item into JSON and back. */
    public interface Codec<T> {
        /**
         * Gets one element of the stored array; a JSONException here fails the whole fetch.
         */
        T fromJson(JSONObject json) throws JSONException;

        /**
         * A JSONException here stops save before anything is sent, so the stored list is left as
         * it was.
         */
        JSONObject toJson(T item) throws JSONException;
    }

    private final String _name;
    /**
     * Kept because generic types are erased at run time; toArray needs it to build a real T[].
     */
    private final Class<T> _itemClass;
    private final Codec<T> _codec;

    public DatumList(String name, Class<T> itemClass, Codec<T> codec) {
        _name = name;
        _itemClass = itemClass;
        _codec = codec;
    }

    private String key() {
        return AMAPCore.sharedInstance().getSessionParameters().appId + "-" + _name;
    }

    /**
     * Reports the missing session itself and returns null, so each caller must return at once on
     * null and not call its own listener.
     */
    private static AylaSessionManager sessionManager(ErrorListener errorListener) {
        AylaSessionManager sessionManager = AMAPCore.sharedInstance().getSessionManager();
        if (sessionManager == null) {
            errorListener.onErrorResponse(new AylaError(AylaError.ErrorType.Precondition,
                    "Nobody is signed in"));
        }
        return sessionManager;
    }

    public void fetch(final Response.Listener<T[]> listener, final ErrorListener errorListener) {
        AylaSessionManager sessionManager = sessionManager(errorListener);
        if (sessionManager == null) {
            return;
        }
        sessionManager.fetchAylaDatum(key(), new Response.Listener<AylaDatum>() {
            @Override
            public void onResponse(AylaDatum datum) {
                List<T> items;
                try {
                    // A null or empty datum value parses as an empty list, not as an error.
                    items = parse(datum.getValue());
                } catch (JSONException e) {
                    // A malformed stored value is reported as a ServerError naming the list; the
                    // success listener is not called.
                    errorListener.onErrorResponse(new AylaError(AylaError.ErrorType.ServerError,
                            "Bad " + _name + " list: " + e.getMessage()));
                    return;
                }
                listener.onResponse(toArray(items));
            }
        }, errorListener);
    }

    /**
     * Like fetch, but a list that was never saved reads as empty.
     */
    public void fetchOrEmpty(final Response.Listener<List<T>> listener, final ErrorListener errorListener) {
        fetch(new Response.Listener<T[]>() {
            @Override
            public void onResponse(T[] items) {
                List<T> list = new ArrayList<>();
                for (T item : items) {
                    list.add(item);
                }
                listener.onResponse(list);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                // Only a 404 becomes an empty list. Any other error, including the Precondition
                // error for no session, passes through unchanged.
                if (isNotFound(error)) {
                    listener.onResponse(new ArrayList<T>());
                } else {
                    errorListener.onErrorResponse(error);
                }
            }
        });
    }

    /**
     * Replaces the saved list with this one; the first save creates the datum.
     */
    public void save(final List<T> items, final Response.Listener<List<T>> listener,
                     final ErrorListener errorListener) {
        final AylaSessionManager sessionManager = sessionManager(errorListener);
        if (sessionManager == null) {
            return;
        }
        final String value;
        // Every item is encoded before any network call, so one bad item fails the save without
        // touching the stored datum.
        try {
            JSONArray array = new JSONArray();
            for (T item : items) {
                array.put(_codec.toJson(item));
            }
            value = array.toString();
        } catch (JSONException e) {
            errorListener.onErrorResponse(new AylaError(AylaError.ErrorType.InvalidArgument, e.getMessage()));
            return;
        }
        final Response.Listener<AylaDatum> saved = new Response.Listener<AylaDatum>() {
            @Override
            public void onResponse(AylaDatum datum) {
                // The caller gets back the list it passed in, not a fresh read from the cloud.
                listener.onResponse(items);
            }
        };
        // Update comes first. A 404 means the datum was never created, so the same value is
        // created with the same success listener, and errors from the create go straight to the
        // caller.
        sessionManager.updateDatum(key(), value, saved, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                if (isNotFound(error)) {
                    sessionManager.createDatum(key(), value, saved, errorListener);
                } else {
                    errorListener.onErrorResponse(error);
                }
            }
        });
    }

    public static boolean isNotFound(AylaError error) {
        return error instanceof ServerError
                && ((ServerError) error).getServerResponseCode() == HttpURLConnection.HTTP_NOT_FOUND;
    }

    private List<T> parse(String value) throws JSONException {
        List<T> items = new ArrayList<>();
        if (value == null || value.isEmpty()) {
            return items;
        }
        JSONArray array = new JSONArray(value);
        for (int i = 0; i < array.length(); i++) {
            items.add(_codec.fromJson(array.getJSONObject(i)));
        }
        return items;
    }

    @SuppressWarnings("unchecked")
    private T[] toArray(List<T> items) {
        // The array is made with the list's exact size, so toArray fills it rather than allocating
        // a new one. For example, three items give a T[3] of _itemClass.
        return items.toArray((T[]) Array.newInstance(_itemClass, items.size()));
    }

    /** Reads a string array kept as a JSON array; a missing one reads as empty. */
    public static String[] stringArray(JSONObject json, String name) throws JSONException {
        // optJSONArray yields null for a missing key, which gives a zero-length result and skips
        // the loop.
        JSONArray array = json.optJSONArray(name);
        String[] strings = new String[array == null ? 0 : array.length()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = array.getString(i);
        }
        return strings;
    }

    public static JSONArray jsonArray(String[] strings) {
        JSONArray array = new JSONArray();
        // A null input becomes an empty JSON array, which stringArray later reads back as an empty
        // array rather than null.
        if (strings != null) {
            for (String s : strings) {
                array.put(s);
            }
        }
        return array;
    }
}
