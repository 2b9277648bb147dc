/*
 * Holds a beacon record as kept in the datum store, with its identifiers held as AltBeacon
 * Identifier objects; AMAPBeaconManager reads and writes it through fromJson and toJson.
 */
package com.mitenia.agilelink.framework.beacon;

import org.altbeacon.beacon.Identifier;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Bluetooth beacon whose coming into or going out of range triggers an automation. The beacon
 * is known by its proximity UUID, major and minor numbers.
 */
public class AMAPBeacon {
    private String _id;
    private String _name;
    private Identifier _proximityUuid;
    private Identifier _major;
    private Identifier _minor;

    public String getId() {
        return _id;
    }

    static AMAPBeacon fromJson(JSONObject json) throws JSONException {
        AMAPBeacon beacon = new AMAPBeacon();
        beacon._id = json.getString("id");
        beacon._name = json.optString("name", null);
        // Identifier.parse and fromInt report bad input with IllegalArgumentException; it is
        // rethrown as JSONException so callers of the codec have only that one type to handle.
        try {
            beacon._proximityUuid = Identifier.parse(json.getString("proximityUuid"));
            beacon._major = Identifier.fromInt(json.getInt("major"));
            beacon._minor = Identifier.fromInt(json.getInt("minor"));
        } catch (IllegalArgumentException e) {
            throw new JSONException("Bad beacon identifier: " + e.getMessage());
        }
        return beacon;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", _id);
        json.put("name", _name);
        // Written back in the same forms fromJson reads: the UUID as a string, major and minor as
        // ints.
        json.put("proximityUuid", _proximityUuid.toString());
        json.put("major", _major.toInt());
        json.put("minor", _minor.toInt());
        return json;
    }
}
