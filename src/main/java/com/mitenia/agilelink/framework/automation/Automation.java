package com.mitenia.agilelink.framework.automation;

import android.content.Context;

import com.mitenia.agilelink.framework.DatumList;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.UUID;

/**
 * A rule that runs batch actions (their uuids) when its trigger fires: entering or leaving a
 * geofence, coming into or out of a beacon's range, sunrise or sunset. The rule is kept in the
 * user's datum store; whether it is enabled is kept on this phone, since the phone watches the
 * triggers.
 */
public class Automation implements Serializable {
    private static final String PREFS_NAME = "automations";

    public enum ALAutomationTriggerType {
        TriggerTypeGeofenceEnter,
        TriggerTypeGeofenceExit,
        TriggerTypeBeaconEnter,
        TriggerTypeBeaconExit,
        TriggerTypeSunrise,
        TriggerTypeSunset
    }

    private String _uuid;
    private String _name;
    private String _triggerUUID;
    private ALAutomationTriggerType _triggerType;
    private String[] _actions;

    public Automation(String name, ALAutomationTriggerType triggerType, String triggerUUID) {
        _uuid = UUID.randomUUID().toString();
        _name = name;
        _triggerType = triggerType;
        _triggerUUID = triggerUUID;
        _actions = new String[0];
    }

    private Automation() {
    }

    public String getUuid() {
        return _uuid;
    }

    public String getName() {
        return _name;
    }

    /** @return the id of the geofence or beacon that triggers this automation */
    public String getTriggerUUID() {
        return _triggerUUID;
    }

    public ALAutomationTriggerType getAutomationTriggerType() {
        return _triggerType;
    }

    /** @return the uuids of the batch actions this automation runs */
    public String[] getActions() {
        return _actions;
    }

    public void setActions(String[] actions) {
        _actions = actions;
    }

    public boolean isEnabled(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(_uuid, true);
    }

    public void setEnabled(boolean enabled, Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(_uuid, enabled).apply();
    }

    static Automation fromJson(JSONObject json) throws JSONException {
        Automation automation = new Automation();
        automation._uuid = json.getString("uuid");
        automation._name = json.optString("name", null);
        automation._triggerUUID = json.optString("triggerUUID", null);
        automation._triggerType = ALAutomationTriggerType.valueOf(json.getString("triggerType"));
        automation._actions = json.has("actions") ? DatumList.stringArray(json, "actions") : null;
        return automation;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("uuid", _uuid);
        json.put("name", _name);
        json.put("triggerUUID", _triggerUUID);
        json.put("triggerType", _triggerType.name());
        if (_actions != null) {
            json.put("actions", DatumList.jsonArray(_actions));
        }
        return json;
    }
}
