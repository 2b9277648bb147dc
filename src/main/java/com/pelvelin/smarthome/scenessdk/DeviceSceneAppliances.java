/*
 * Holds one scene member: a display name, a device serial number, a set of action names, a
 * selection flag and a type code. saveDevcieJson writes the name, actions and deviceId keys that
 * DeviceScene reads back when it parses the stored datum. A static helper maps a type code to a
 * drawable resource.
 */
package com.pelvelin.smarthome.scenessdk;

import com.sunvalley.sunhome.R;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSceneAppliances implements Serializable {
    public static final String TURNON = "turnOn";
    public static final String TURNOFF = "turnOff";
    private String mDSName = "";
    private String mDSDNS = "";
    private Set<String> mDSAcitons;
    private boolean mIsSelect = false;
    /**
     * The default -1 falls through to the plug icon in showDeviceIconByDeviceTye.
     */
    private int mDSType = -1;


    /**
     * Every new entry starts with the single action "turnOff"; the datum parser clears this set
     * before filling it.
     */
    public DeviceSceneAppliances() {
        mDSAcitons = new HashSet<>();
        mDSAcitons.add(TURNOFF);
    }

    public JSONObject saveDevcieJson() {
        JSONObject appliancesJson = null;
        try {

            // The object is assigned before the puts, so if a put throws, the partly filled object
            // is still returned, not null.
            appliancesJson = new JSONObject();
            appliancesJson.put("name", mDSName);
            JSONArray jsonArray = new JSONArray(mDSAcitons);
            appliancesJson.put("actions", jsonArray);
            appliancesJson.put("deviceId", mDSDNS);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return appliancesJson;
    }

    public String getmDSName() {
        return mDSName;
    }

    public void setmDSName(String mDSName) {
        this.mDSName = mDSName;
    }

    public String getmDSDNS() {
        return mDSDNS;
    }

    public void setmDSDNS(String mDSDNS) {
        this.mDSDNS = mDSDNS;
    }

    public Set<String> getmDSAcitons() {
        return mDSAcitons;
    }

    public void setmDSAcitons(Set<String> mDSAcitons) {
        this.mDSAcitons = mDSAcitons;
    }

    public boolean isSelect() {
        return mIsSelect;
    }

    public void setSelect(boolean select) {
        mIsSelect = select;
    }

    public int getmDSType() {
        return mDSType;
    }

    public void setmDSType(int mDSType) {
        this.mDSType = mDSType;
    }

    //获取设备icon by deviceType
    public static final int showDeviceIconByDeviceTye(int deviceType) {
        int icon;
        // Codes 6 and 7 share one icon, and any code not listed, including the default -1, gets
        // the plug icon.
        switch (deviceType) {
            case 6:
            case 7:
                icon = R.drawable.hh_floorlamp;
                break;
            case 8:
                icon = R.drawable.hh_customelize14;
                break;
            case 9:
                icon = R.drawable.hh_customelize_humidifier;
                break;
            case 10:
                icon = R.drawable.hh_customelize17;
                break;
            case 11:
                icon = R.drawable.hh_customelize_humidifier023;
                break;
            case 71:
                icon = R.drawable.hh_customelize_light_023;
                break;
            default:
                icon = R.drawable.hh_plug;
                break;
        }

        return icon;
    }

}
