/*
 * Holds a geofence record as kept in the datum store; LocationManager reads and writes it through
 * fromJson and toJson.
 */
package com.mitenia.agilelink.framework.geofence;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place whose entering or leaving triggers an automation: a circle of `radius` metres around
 * a point.
 */
public class GeofenceLocation {
    private String _id;
    private String _name;
    private double _latitude;
    private double _longitude;
    private float _radius;

    public String getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    static GeofenceLocation fromJson(JSONObject json) throws JSONException {
        GeofenceLocation location = new GeofenceLocation();
        // Only id is required; a missing name gives null, and a missing latitude, longitude or
        // radius gives 0.
        location._id = json.getString("id");
        location._name = json.optString("name", null);
        location._latitude = json.optDouble("latitude", 0);
        location._longitude = json.optDouble("longitude", 0);
        // Stored as a JSON number and narrowed to float here, so a radius finer than float
        // precision is rounded.
        location._radius = (float) json.optDouble("radius", 0);
        return location;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", _id);
        json.put("name", _name);
        json.put("latitude", _latitude);
        json.put("longitude", _longitude);
        json.put("radius", _radius);
        return json;
    }
}
