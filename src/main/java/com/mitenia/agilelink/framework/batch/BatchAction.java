/*
 * Holds a batch action's state and its JSON form in the datum store, under the keys uuid, name and
 * actions; BatchManager turns stored objects into instances through fromJson and back through
 * toJson.
 */
package com.mitenia.agilelink.framework.batch;

import com.mitenia.agilelink.framework.DatumList;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.UUID;

/**
 * A named group of device actions (their ids) that run together. Automations run batch actions.
 */
public class BatchAction implements Serializable {
    private String _uuid;
    private String _name;
    /**
     * Starts empty, and setActionUuids turns null into an empty array.
     */
    private String[] _actionUuids = new String[0];

    public BatchAction(String name) {
        _uuid = UUID.randomUUID().toString();
        _name = name;
    }

    private BatchAction() {
    }

    public String getUuid() {
        return _uuid;
    }

    public String getName() {
        return _name;
    }

    public String[] getActionUuids() {
        return _actionUuids;
    }

    public void setActionUuids(String[] actionUuids) {
        _actionUuids = actionUuids == null ? new String[0] : actionUuids;
    }

    static BatchAction fromJson(JSONObject json) throws JSONException {
        BatchAction batch = new BatchAction();
        // uuid is required: getString throws JSONException when it is missing, while a missing
        // name gives null.
        batch._uuid = json.getString("uuid");
        batch._name = json.optString("name", null);
        batch._actionUuids = DatumList.stringArray(json, "actions");
        return batch;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("uuid", _uuid);
        json.put("name", _name);
        json.put("actions", DatumList.jsonArray(_actionUuids));
        return json;
    }
}
