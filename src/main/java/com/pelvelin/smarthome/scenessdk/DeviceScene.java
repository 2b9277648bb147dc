/*
 * Models a named scene: a set of appliance entries, each keyed by a device serial number, that is
 * stored on the server as a single JSON datum keyed by the scene ID. fetchSceneMembers reads that
 * datum and rebuilds the fields through updateSceneListFromDatum. pushToServer writes the fields
 * back with the same JSON keys. Both share the _datumExistsOnServer flag, which decides whether a
 * push creates or updates the datum. Local membership is changed through the add, remove and set
 * methods, and getDevices resolves the stored serial numbers back to live devices.
 */
package com.pelvelin.smarthome.scenessdk;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.aylasdk.AylaAPIRequest;
import com.mitenia.aylasdk.AylaDatum;
import com.mitenia.aylasdk.AylaDevice;
import com.mitenia.aylasdk.AylaDeviceManager;
import com.mitenia.aylasdk.AylaSessionManager;
import com.mitenia.aylasdk.error.AylaError;
import com.mitenia.aylasdk.error.ErrorListener;
import com.mitenia.aylasdk.util.EmptyListener;
import com.sunvalley.sunhome.R;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
/**
 * This class represents a set of devices. Devices can be put into scene.
 */
public class DeviceScene
        implements Serializable {

    private static final String LOG_TAG = "DeviceScene";
    private static final String DSN_ARRAY_KEY = "additionalApplianceDetails";
    public static final String DS_ICON = "iconPath";
    public static final String DS_ID = "scenekey";
    public static final String DS_NAME = "name";
    public static final String SCENE = "scene";

    private String _sceneID;
    private String _sceneName;

    /**
     * Set true by a successful fetch or create and false by a failed fetch; pushToServer reads it
     * to pick update or create.
     */
    private boolean _datumExistsOnServer;
    /**
     * True only while a fetch is outstanding; both fetch callbacks reset it, whether the fetch
     * succeeds or fails.
     */
    private boolean isFetching = false;

    private String _sExtraDetail1;
    private Set<String> _sActions;
    private String _sVersion;
    private Set<String> _sapplianceTypes;
    private String _sModelName;
    private String _sApplianceId;
    private String _sFriendlyDescription;
    /**
     * Membership store; DeviceSceneAppliances does not override equals, so this set compares by
     * identity, and duplicates by serial number are kept out only by the checks in addDevice.
     */
    private Set<DeviceSceneAppliances> _sAppliances = new HashSet<>();
    private String _sceneIcon;
    private int _sIsReachable;
    private String _sManufacturerName;

    public DeviceScene() {
    }

    /**
     * Fills every payload field with fixed defaults so the scene can be pushed at once; a null id
     * gets a generated one, and _sApplianceId comes from a separate createSceneID call.
     */
    public DeviceScene(String sceneName, String sIcon, String id) {
        _sceneName = sceneName;
        _sceneIcon = sIcon;
        _sExtraDetail1 = "scene1";
        _sActions = new HashSet<>();
        _sActions.add("turnOn");
        _sVersion = "01";
        _sapplianceTypes = new HashSet<>();
        _sapplianceTypes.add("ACTIVITY_TRIGGER");
        _sModelName = "Power7";
        _sApplianceId = createSceneID();
        _sFriendlyDescription = "This is a Reading Scene";
        _sIsReachable = 1;
        _sManufacturerName = "Power7";
        if (id != null) {
            _sceneID = id;
        } else {
            _sceneID = DeviceScene.createSceneID();
        }
    }


    public String getSceneName() {
        return _sceneName;
    }

    public String getSceneID() {
        return _sceneID;
    }

    public String getSceneIcon() {
        return _sceneIcon;
    }

    public void setSceneIcon(String _sceneIcon) {
        this._sceneIcon = _sceneIcon;
    }

    public void set_sceneName(String _sceneName) {
        this._sceneName = _sceneName;
    }

    public void set_sceneID(String _sceneID) {
        this._sceneID = _sceneID;
    }

    public Set<DeviceSceneAppliances> get_sAppliances() {
        return _sAppliances;
    }

    public boolean isFetching() {
        return isFetching;
    }

    /**
     * The ID is the session app ID, then "-Scene-", then a random 64-bit number in lowercase hex
     * with no leading zeros; for example a random value of 255 gives appId + "-Scene-ff", so the
     * suffix is 1 to 16 characters long.
     */
    public static String createSceneID() {
        SecureRandom random = new SecureRandom();
        String sceneID = new BigInteger(64, random).toString(16); // represent random # in hex
        String masterID = AMAPCore.sharedInstance().getSessionParameters().appId;
        masterID = masterID + "-Scene-" + sceneID;
        Log.d("DeviceScene", "createSceneID: " + masterID);
        return masterID;
    }

    /**
     * Loads the datum stored under the scene ID; the listener is called only on success, after the
     * fields have been rebuilt, and a failure is only logged.
     */
    public void fetchSceneMembers(final DeviceSceneListener listener) {
        isFetching = true;
        AylaSessionManager sessionManager = AMAPCore.sharedInstance().getSessionManager();

        sessionManager.fetchAylaDatum(_sceneID, new Response.Listener<AylaDatum>() {
            @Override
            public void onResponse(AylaDatum response) {
                DeviceScene.this.isFetching = false;
                Log.e(LOG_TAG, "fetchGroupMembers success: ");
                _datumExistsOnServer = true;

                updateSceneListFromDatum(response);
                if (listener != null) {
                    listener.sceneUpdated(DeviceScene.this);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                DeviceScene.this.isFetching = false;
                Log.e(LOG_TAG, "fetchGroupMembers failed: " + error);
                _datumExistsOnServer = false;
            }
        });
    }

    /**
     * Store the current group into a Datum, either creating a new one or updating an existing one
     */
    public void pushToServer() {
        // Builds the JSON with the same keys that updateSceneListFromDatum reads back; if any put
        // fails, nothing is sent.
        JSONObject payload = new JSONObject();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("extraDetail1", _sExtraDetail1);
            payload.put("additionalApplianceDetails", jsonObject);
            JSONArray jsonArray = new JSONArray(_sActions);
            payload.put("actions", jsonArray);

            payload.put("version", _sVersion);

            jsonArray = new JSONArray(_sapplianceTypes);
            payload.put("applianceTypes", jsonArray);

            payload.put("friendlyName", _sceneName);
            payload.put("modelName", _sModelName);
            payload.put("applianceId", _sApplianceId);
            payload.put("friendlyDescription", _sFriendlyDescription);
            // Appliance objects are gathered from a HashSet, so their order in the "appliances"
            // array is not fixed.
            Set<JSONObject> jSons = new HashSet<>();
            for (DeviceSceneAppliances scenesAppliances : _sAppliances) {
                JSONObject devicejson = scenesAppliances.saveDevcieJson();
                jSons.add(devicejson);
            }
            jsonArray = new JSONArray(jSons);
            payload.put("appliances", jsonArray);
            payload.put("iconPath", _sceneIcon);
            payload.put("isReachable", _sIsReachable);
            payload.put("manufacturerName", _sManufacturerName);

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        AylaSessionManager sessionManager = AMAPCore.sharedInstance().getSessionManager();
        String key = getSceneID();
        String value = payload.toString();
        Log.d(LOG_TAG, "pushToServer: " + key + ":" + value);
        EmptyListener<AylaDatum> emptyListener = new EmptyListener<>();
        // Chooses between updating and creating the datum. The flag becomes true after a
        // successful fetch or create and false after a failed fetch, so a scene that was never
        // fetched or created is pushed with createDatum.
        if (_datumExistsOnServer) {
            // Both outcomes of an update go to an empty listener, so a failed update leaves no
            // trace here.
            sessionManager.updateDatum(key, value, emptyListener, emptyListener);
        } else {
            sessionManager.createDatum(key, value, new Response.Listener<AylaDatum>() {
                @Override
                public void onResponse(AylaDatum response) {
                    _datumExistsOnServer = true;
                }
            }, emptyListener);
        }
    }

    /**
     * Add a new device to the group
     *
     * @param device AylaDevice to add
     */
    public boolean addDevice(AylaDevice device) {
        // See if the DSN is already here
        boolean add = false;
        // Duplicates are detected by serial number; the method returns false when the device is
        // already a member.
        if (!isDeviceInScene(device)) {
            DeviceSceneAppliances devcieScene = new DeviceSceneAppliances();
            devcieScene.setmDSDNS(device.getDsn());
            devcieScene.setmDSName(device.getFriendlyName());
            add = _sAppliances.add(devcieScene);
        }
        return add;
    }

    /**
     * Remove a DSN from the current group
     */
    public boolean removeDevice(AylaDevice device) {
        // Finds the first entry whose serial number matches and removes that entry object, because
        // the set can only find entries by identity.
        DeviceSceneAppliances savedDevice = null;
        for (DeviceSceneAppliances devicenses : _sAppliances) {
            if (devicenses.getmDSDNS().equals(device.getDsn())) {
                savedDevice = devicenses;
                break;
            }
        }
        return savedDevice != null && _sAppliances.remove(savedDevice);
    }

    /**
     * Matching is by serial number, not by object, so a caller's copy of an entry removes the
     * stored one. The break right after the remove ends the loop before the iterator advances over
     * the modified set.
     */
    public boolean removeApplicance(DeviceSceneAppliances appliances) {
        boolean remove = false;
        DeviceSceneAppliances saveds = null;
        for (DeviceSceneAppliances sceneAppliances : _sAppliances) {
            if (sceneAppliances.getmDSDNS().equals(appliances.getmDSDNS())) {
                saveds = sceneAppliances;
                remove = true;
                _sAppliances.remove(saveds);
                break;
            }
        }
        return remove;
    }

    /**
     * Clears local membership and deletes the server datum keyed by the scene ID; both delete
     * callbacks are ignored.
     */
    public void removeAll() {
        _sAppliances.clear();
        EmptyListener<AylaAPIRequest.EmptyResponse> emptyListener = new EmptyListener<>();
        AMAPCore.sharedInstance().getSessionManager().deleteDatum(getSceneID(), emptyListener, emptyListener);
    }

    /**
     * Defines whether this device is a member of this group or not.
     *
     * @return true if the DSN is a member of this group.
     */
    public boolean isDeviceInScene(AylaDevice device) {
        String dsn = device.getDsn();
        boolean flag = false;
        for (DeviceSceneAppliances appliances : _sAppliances) {
            if (appliances.getmDSDNS().equals(dsn)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Obtain a List of AylaDevices represented by this DeviceScene.
     */
    public List<AylaDevice> getDevices() {
        // With no device manager an empty list is returned instead of failing.
        AylaDeviceManager deviceManager = AMAPCore.sharedInstance().getDeviceManager();
        if (deviceManager == null) {
            return new ArrayList<AylaDevice>();
        }

        // A HashSet is used to collapse entries that resolve to the same device; serial numbers
        // with no known device are logged and skipped.
        Set<AylaDevice> deviceList = new HashSet<>();
        for (DeviceSceneAppliances dsn : _sAppliances) {
            String s = dsn.getmDSDNS();
            AylaDevice device = deviceManager.deviceWithDSN(s);
            if (device == null) {
                Log.e(LOG_TAG, "No device with DSN " + s + " found, but it is in a scene!");
            } else {
                deviceList.add(device);
            }
        }
        ArrayList<AylaDevice> returnList = new ArrayList<>(deviceList);
        // The result is sorted with the comparator from the session parameters, so the order
        // matches the one that comparator defines.
        Collections.sort(returnList, AMAPCore.sharedInstance().getSessionParameters().deviceComparator);
        return returnList;
    }

    /**
     * Replaces all membership with one new entry per device; unlike addDevice it does not skip
     * devices whose serial number repeats.
     */
    public void setDevices(List<AylaDevice> list) {
        _sAppliances.clear();
        for (AylaDevice device : list) {
            DeviceSceneAppliances devicenses = new DeviceSceneAppliances();
            devicenses.setmDSDNS(device.getDsn());
            devicenses.setmDSName(device.getFriendlyName());
            _sAppliances.add(devicenses);
        }
    }

    /**
     * The set then holds the caller's entry objects themselves, so later changes to them are seen
     * by this scene.
     */
    public void setAppliances(List<DeviceSceneAppliances> list) {
        _sAppliances.clear();
        _sAppliances.addAll(list);
    }

    /**
     * Builds a local-only scene with the fixed ID "ALL_DEVICES" and a name from resources, holding
     * every device the manager knows; addDevice skips repeated serial numbers.
     */
    public static DeviceScene allDevicesScene() {
        DeviceScene deviceScene = new DeviceScene();
        Context context = AMAPCore.sharedInstance().getContext();
        deviceScene._sceneName = context.getResources().getString(R.string.all_devices);
        deviceScene._sceneID = "ALL_DEVICES";
        AylaDeviceManager deviceManager = AMAPCore.sharedInstance().getDeviceManager();
        if (deviceManager != null) {
            List<AylaDevice> deviceList = deviceManager.getDevices();
            for (AylaDevice device : deviceList) {
                deviceScene.addDevice(device);
            }
        }

        return deviceScene;
    }

    @Override
    public String toString() {
        return "Scene " + getSceneName();
    }

    @Override
    public int hashCode() {
        // Hashing and equality both use only the scene ID, so two scenes with the same ID match in
        // sets and maps whatever their members are.
        return getSceneID().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        // This passes when this object is an instance of o's runtime class.
        if (!o.getClass().isInstance(this)) {
            return false;
        }

        DeviceScene other = (DeviceScene) o;
        boolean eq = false;

        if (getSceneID().equals(other.getSceneID())) {
            eq = true;
        }
        return eq;
    }

    private void updateSceneListFromDatum(AylaDatum datum) {
        // The datum value holds a JSON object describing the scene and its appliances
        _sAppliances.clear();
        // getString and getJSONObject throw JSONException when a key is missing. The casts throw
        // ClassCastException when a key holds a non-array, and both are caught below. Fields
        // parsed before the failing key keep their new values.
        try {
            JSONObject payload = new JSONObject(datum.getValue());
            JSONObject detailObjct = payload.getJSONObject("additionalApplianceDetails");
            _sExtraDetail1 = detailObjct.getString("extraDetail1");

            JSONArray jsonArray = (JSONArray) payload.get("actions");
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                // Actions and appliance types are added to the existing sets rather than replacing
                // them, so the values from the constructor or an earlier fetch remain.
                _sActions.add(jsonArray.get(i).toString());
            }

            _sVersion = payload.getString("version");

            jsonArray = (JSONArray) payload.get("applianceTypes");
            len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                _sapplianceTypes.add(jsonArray.get(i).toString());
            }
            _sceneName = payload.getString("friendlyName");
            _sApplianceId = payload.getString("applianceId");
            _sFriendlyDescription = payload.getString("friendlyDescription");
            jsonArray = (JSONArray) payload.get("appliances");
            len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                DeviceSceneAppliances scenesAppliances = new DeviceSceneAppliances();
                JSONObject devicefromJson = new JSONObject(jsonArray.get(i).toString());
                String deviceName = devicefromJson.getString("name");
                String deviceId = devicefromJson.getString("deviceId");
                scenesAppliances.setmDSName(deviceName);
                scenesAppliances.setmDSDNS(deviceId);
                JSONArray actionArray = (JSONArray) devicefromJson.get("actions");
                // The new entry starts with the default "turnOff" action, which is cleared so that
                // only the stored actions remain.
                scenesAppliances.getmDSAcitons().clear();
                int ens = actionArray.length();
                for (int j = 0; j < ens; j++) {
                    scenesAppliances.getmDSAcitons().add(actionArray.get(j).toString());
                }
                _sAppliances.add(scenesAppliances);
            }
            _sceneIcon = payload.getString("iconPath");
            _sIsReachable = payload.getInt("isReachable");
            _sManufacturerName = payload.getString("manufacturerName");

        } catch (JSONException e) {
            e.printStackTrace();
            _sAppliances.clear();
        } catch (ClassCastException e) {
            Log.e(LOG_TAG, "Old-style JSON found in scene list. Clearing scene list for now.");
            e.printStackTrace();
            _sAppliances.clear();
        }
        Log.d(LOG_TAG, "JSON: " + datum.getValue() + "\nDSNs: " + _sAppliances);
    }

    /**
     * A non-static inner class, so an instance needs an enclosing DeviceScene; the callback does
     * nothing unless a subclass overrides it.
     */
    public class DeviceSceneListener {
        void sceneUpdated(DeviceScene scene) {
        }
    }

}
