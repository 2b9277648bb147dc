/*
 * Gives read access to the user's beacons, stored as one list under "beacons" in the datum store
 * through a DatumList whose codec calls AMAPBeacon.fromJson and toJson.
 */
package com.mitenia.agilelink.framework.beacon;

import com.android.volley.Response;
import com.mitenia.agilelink.framework.DatumList;
import com.mitenia.aylasdk.error.ErrorListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's beacons, kept in the datum store.
 */
public class AMAPBeaconManager {
    private static final DatumList<AMAPBeacon> _beacons = new DatumList<>("beacons", AMAPBeacon.class,
            new DatumList.Codec<AMAPBeacon>() {
                @Override
                public AMAPBeacon fromJson(JSONObject json) throws JSONException {
                    return AMAPBeacon.fromJson(json);
                }

                @Override
                public JSONObject toJson(AMAPBeacon item) throws JSONException {
                    return item.toJson();
                }
            });

    /**
     * This class only reads: it offers no way to change the stored beacons, and the listener gets
     * them as an array.
     */
    public static void fetchBeacons(Response.Listener<AMAPBeacon[]> listener, ErrorListener errorListener) {
        _beacons.fetch(listener, errorListener);
    }
}
