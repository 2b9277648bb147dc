// Stands in for the IR code database SDK's air-conditioner state keeper: holds power, mode,
// temperature and wind speed for one AC code set and gives the pulse for the current state.
// The state string has the fields the app reads back (curPowerState, curIndex, modelList).
package com.hzy.tvmao;

import com.kookong.app.data.IrData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class KKACManagerV2 {
    private static final int POWER_ON = 0;
    private static final int POWER_OFF = 1;
    private static final int DEFAULT_TEMP = 26;

    private int rid;
    /** Mode type -> what the mode offers, from the code set. */
    private final TreeMap<Integer, Mode> modes = new TreeMap<>();
    private final List<IrData.IrKey> keys = new ArrayList<>();

    /** Null until a state is set. */
    private Integer powerState;
    private int curMode;

    private static class Mode {
        int type;
        boolean tempCanControl;
        int lowTmp;
        int highTmp;
        int[] speeds = new int[0];
        int curTmp;
        int curSpeed;
    }

    /** Loads a code set; the state is cleared until setACStateV2FromString is called. */
    public void initIRData(int rid, HashMap<Integer, String> exts, List<IrData.IrKey> keys) {
        this.rid = rid;
        this.modes.clear();
        this.keys.clear();
        if (keys != null) {
            this.keys.addAll(keys);
        }
        if (exts != null) {
            for (Map.Entry<Integer, String> e : exts.entrySet()) {
                try {
                    JSONObject ext = new JSONObject(e.getValue());
                    Mode m = new Mode();
                    m.type = e.getKey();
                    JSONArray temp = ext.optJSONArray("temp");
                    if (temp != null) {
                        m.tempCanControl = true;
                        m.lowTmp = temp.getInt(0);
                        m.highTmp = temp.getInt(1);
                    }
                    JSONArray speeds = ext.optJSONArray("speeds");
                    if (speeds != null) {
                        m.speeds = new int[speeds.length()];
                        for (int i = 0; i < m.speeds.length; i++) {
                            m.speeds[i] = speeds.getInt(i);
                        }
                    }
                    modes.put(m.type, m);
                } catch (JSONException ignored) {
                    // a mode the code set describes badly is left out
                }
            }
        }
        powerState = null;
    }

    /** An empty or unreadable string gives a fresh state: power off, first mode, 26 degrees. */
    public void setACStateV2FromString(String state) {
        if (modes.isEmpty()) {
            powerState = null;
            return;
        }
        for (Mode m : modes.values()) {
            m.curTmp = m.tempCanControl ? Math.max(m.lowTmp, Math.min(m.highTmp, DEFAULT_TEMP)) : 0;
            m.curSpeed = m.speeds.length > 0 ? m.speeds[0] : 0;
        }
        curMode = modes.firstKey();
        powerState = POWER_OFF;
        if (state == null || state.isEmpty()) {
            return;
        }
        try {
            JSONObject o = new JSONObject(state);
            JSONArray list = o.optJSONArray("modelList");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject saved = list.getJSONObject(i);
                Mode m = modes.get(saved.optInt("modelType"));
                if (m != null) {
                    if (m.tempCanControl) {
                        m.curTmp = Math.max(m.lowTmp, Math.min(m.highTmp, saved.optInt("curTmp", m.curTmp)));
                    }
                    int speed = saved.optInt("curWindSpeed", m.curSpeed);
                    if (indexOf(m.speeds, speed) >= 0) {
                        m.curSpeed = speed;
                    }
                }
            }
            if (modes.containsKey(o.optInt("curIndex", -1))) {
                curMode = o.optInt("curIndex");
            }
            powerState = o.optInt("curPowerState", POWER_OFF) == POWER_ON ? POWER_ON : POWER_OFF;
        } catch (JSONException ignored) {
            // keeps the fresh state
        }
    }

    /** The state as a JSON string, or "" when there is none. */
    public String getACStateV2InString() {
        if (stateIsEmpty()) {
            return "";
        }
        try {
            JSONArray list = new JSONArray();
            for (Mode m : modes.values()) {
                JSONArray speeds = new JSONArray();
                for (int s : m.speeds) {
                    speeds.put(s);
                }
                list.put(new JSONObject()
                        .put("modelType", m.type)
                        .put("curTmp", m.curTmp)
                        .put("curWindSpeed", m.curSpeed)
                        .put("windSpeedList", speeds)
                        .put("tempCanControl", m.tempCanControl)
                        .put("windSpeedCanControl", m.speeds.length > 0)
                        .put("lowTmp", m.lowTmp)
                        .put("highTmp", m.highTmp));
            }
            return new JSONObject()
                    .put("rid", rid)
                    .put("curPowerState", powerState)
                    .put("curIndex", curMode)
                    .put("modelList", list)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean stateIsEmpty() {
        return powerState == null;
    }

    /** 0 on, 1 off. */
    public int getPowerState() {
        return powerState == null ? POWER_OFF : powerState;
    }

    public void changePowerState() {
        if (!stateIsEmpty()) {
            powerState = powerState == POWER_ON ? POWER_OFF : POWER_ON;
        }
    }

    /** 0 cold, 1 warm, 2 auto, 3 fan, 4 dry. */
    public int getCurModelType() {
        return curMode;
    }

    /** Steps to the next mode type the AC offers, wrapping round. */
    public void changeACModel() {
        if (stateIsEmpty()) {
            return;
        }
        Integer next = modes.higherKey(curMode);
        curMode = next != null ? next : modes.firstKey();
    }

    public boolean isTempCanControl() {
        Mode m = mode();
        return m != null && m.tempCanControl;
    }

    public int getCurTemp() {
        Mode m = mode();
        return m != null ? m.curTmp : 0;
    }

    public void increaseTmp() {
        Mode m = mode();
        if (m != null && m.tempCanControl && m.curTmp < m.highTmp) {
            m.curTmp++;
        }
    }

    public void decreaseTmp() {
        Mode m = mode();
        if (m != null && m.tempCanControl && m.curTmp > m.lowTmp) {
            m.curTmp--;
        }
    }

    public boolean isWindSpeedCanControl() {
        Mode m = mode();
        return m != null && m.speeds.length > 0;
    }

    /** 0 auto, 1 low, 2 medium, 3 high. */
    public int getCurWindSpeed() {
        Mode m = mode();
        return m != null ? m.curSpeed : 0;
    }

    /** Steps to the next wind speed of the current mode, wrapping round. */
    public void changeWindSpeed() {
        Mode m = mode();
        if (m != null && m.speeds.length > 0) {
            m.curSpeed = m.speeds[(indexOf(m.speeds, m.curSpeed) + 1) % m.speeds.length];
        }
    }

    /** The pulse for the current state: the power-off key when off, else the key of the state. */
    public String getACIRPattern() {
        if (stateIsEmpty()) {
            return "";
        }
        String name;
        if (powerState == POWER_OFF) {
            name = "power_off";
        } else {
            Mode m = mode();
            name = "M" + m.type;
            if (m.tempCanControl) {
                name += "_T" + m.curTmp;
            }
            if (m.speeds.length > 0) {
                name += "_S" + m.curSpeed;
            }
        }
        for (IrData.IrKey key : keys) {
            if (name.equals(key.fkey)) {
                return key.pulse;
            }
        }
        return "";
    }

    /** Nothing runs in the background here, so pausing and resuming keep the state as it is. */
    public void onPause() {
    }

    public void onResume() {
    }

    private Mode mode() {
        return stateIsEmpty() ? null : modes.get(curMode);
    }

    private static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }
}
