/*
 * Gives read access to the user's geofence locations, stored as one list under "geofences" in the
 * datum store through a DatumList whose codec calls GeofenceLocation.fromJson and toJson.
 */
package com.mitenia.agilelink.framework.geofence;

import com.android.volley.Response;
import com.mitenia.agilelink.framework.DatumList;
import com.mitenia.aylasdk.error.ErrorListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's geofence locations, kept in the datum store.
 */
public class LocationManager {
    private static final DatumList<GeofenceLocation> _locations = new DatumList<>("geofences",
            GeofenceLocation.class, new DatumList.Codec<GeofenceLocation>() {
                @Override
                public GeofenceLocation fromJson(JSONObject json) throws JSONException {
                    return GeofenceLocation.fromJson(json);
                }

                @Override
                public JSONObject toJson(GeofenceLocation item) throws JSONException {
                    return item.toJson();
                }
            });

    /**
     * This class only reads; the listener receives the stored locations as an array.
     */
    public static void fetchGeofenceLocations(Response.Listener<GeofenceLocation[]> listener,
                                              ErrorListener errorListener) {
        _locations.fetch(listener, errorListener);
    }
}
