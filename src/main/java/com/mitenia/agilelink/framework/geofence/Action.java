package com.mitenia.agilelink.framework.geofence;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.UUID;

/**
 * One device action of an automation or batch: set the property `name` of the device `DSN` to
 * `value`. Kept with the others in the user's datum store (AylaDeviceActions).
 */
public class Action implements Serializable {
    private String _id;
    private String _name;
    private String _dsn;
    private Object _value;

    public Action(String dsn, String propertyName, Object value) {
        _id = UUID.randomUUID().toString();
        _dsn = dsn;
        _name = propertyName;
        _value = value;
    }

    private Action() {
    }

    public String getId() {
        return _id;
    }

    /** @return the name of the property the action sets */
    public String getName() {
        return _name;
    }

    public String getDSN() {
        return _dsn;
    }

    public Object getValue() {
        return _value;
    }

    public void setValue(Object value) {
        _value = value;
    }

    static Action fromJson(JSONObject json) throws JSONException {
        Action action = new Action();
        action._id = json.getString("id");
        action._name = json.optString("name", null);
        action._dsn = json.optString("dsn", null);
        action._value = json.opt("value");
        return action;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", _id);
        json.put("name", _name);
        json.put("dsn", _dsn);
        json.put("value", _value);
        return json;
    }
}
