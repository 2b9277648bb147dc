// Stands in for the device-cloud SDK: one of a device's fixed schedule slots ("sch1"...), with its
// times and its actions. A fetched schedule is a copy; AylaDevice.updateSchedule saves it.
package com.mitenia.aylasdk;

import com.android.volley.Response;
import com.mitenia.aylasdk.error.ErrorListener;
import com.mitenia.aylasdk.error.InvalidArgumentError;
import com.mitenia.aylasdk.error.ServerError;

import java.io.Serializable;
import java.util.List;

public class AylaSchedule implements Serializable, Cloneable {
    private String _dsn;
    private String _key;
    private String _name;
    private String _displayName;
    private boolean _active;
    // Dates are "yyyy-MM-dd", times "HH:mm:ss"; an unused value is "" (the cloud keeps null as "").
    private String _startDate = "";
    private String _endDate = "";
    private String _startTimeEachDay = "";
    private String _endTimeEachDay = "";
    // Days of week 1 (Sunday) to 7; empty means no weekly repeat.
    private int[] _daysOfWeek = new int[0];

    static AylaSchedule blankSlot(String dsn, String key, String name) {
        AylaSchedule s = new AylaSchedule();
        s._dsn = dsn;
        s._key = key;
        s._name = name;
        s._displayName = name;
        s._startTimeEachDay = "00:00:00";
        return s;
    }

    /** Copies what the app may change; the slot's key, name and device stay. */
    void copyFieldsFrom(AylaSchedule o) {
        _displayName = o._displayName == null ? "" : o._displayName;
        _active = o._active;
        _startDate = orEmpty(o._startDate);
        _endDate = orEmpty(o._endDate);
        _startTimeEachDay = orEmpty(o._startTimeEachDay);
        _endTimeEachDay = orEmpty(o._endTimeEachDay);
        _daysOfWeek = orEmpty(o._daysOfWeek);
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static int[] orEmpty(int[] a) {
        return a == null ? new int[0] : a.clone();
    }

    @Override
    public AylaSchedule clone() {
        try {
            AylaSchedule s = (AylaSchedule) super.clone();
            s._daysOfWeek = _daysOfWeek == null ? null : _daysOfWeek.clone();
            return s;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    // ---------------------------------------------------------------- fields

    public String getKey() {
        return _key;
    }

    /** The slot name, e.g. "sch1". */
    public String getName() {
        return _name;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public void setDisplayName(String displayName) {
        _displayName = displayName;
    }

    public boolean isActive() {
        return _active;
    }

    public void setActive(boolean active) {
        _active = active;
    }

    public String getStartDate() {
        return _startDate;
    }

    public void setStartDate(String startDate) {
        _startDate = startDate;
    }

    public String getEndDate() {
        return _endDate;
    }

    public void setEndDate(String endDate) {
        _endDate = endDate;
    }

    public String getStartTimeEachDay() {
        return _startTimeEachDay;
    }

    public void setStartTimeEachDay(String startTimeEachDay) {
        _startTimeEachDay = startTimeEachDay;
    }

    public String getEndTimeEachDay() {
        return _endTimeEachDay;
    }

    public void setEndTimeEachDay(String endTimeEachDay) {
        _endTimeEachDay = endTimeEachDay;
    }

    public int[] getDaysOfWeek() {
        return _daysOfWeek;
    }

    public void setDaysOfWeek(int[] daysOfWeek) {
        _daysOfWeek = daysOfWeek;
    }

    // ---------------------------------------------------------------- actions

    private AylaDevice device() {
        return CloudStore.get().devices.get(_dsn);
    }

    /** Copies of the actions stored for this schedule. */
    public void fetchActions(Response.Listener<AylaScheduleAction[]> listener, ErrorListener errorListener) {
        AylaScheduleAction[] result;
        synchronized (CloudStore.get()) {
            AylaDevice d = device();
            if (d == null) {
                result = null;
            } else {
                List<AylaScheduleAction> list = d.actionsOf(_key);
                result = new AylaScheduleAction[list.size()];
                for (int i = 0; i < result.length; i++) {
                    result[i] = list.get(i).clone();
                }
            }
        }
        if (result == null) {
            CloudStore.fail(errorListener, new ServerError(404, "{\"error\":\"Device not found\"}"));
        } else {
            CloudStore.respond(listener, result);
        }
    }

    /** Stores a new action for this schedule; its name must be a property of the device. */
    public void createAction(AylaScheduleAction action, Response.Listener<AylaScheduleAction> listener,
                             ErrorListener errorListener) {
        AylaScheduleAction created = null;
        String problem;
        synchronized (CloudStore.get()) {
            AylaDevice d = device();
            if (d == null) {
                problem = "Device not found";
            } else if (action == null || d.getProperty(action.getName()) == null) {
                problem = "No property " + (action == null ? null : action.getName()) + " on the device";
            } else {
                problem = null;
                created = action.clone();
                created.setKey(CloudStore.get().nextId());
                d.actionsOf(_key).add(created);
                created = created.clone();
            }
        }
        if (problem != null) {
            CloudStore.fail(errorListener, new InvalidArgumentError(problem));
        } else {
            CloudStore.respond(listener, created);
        }
    }

    /**
     * Saves each given action over the stored one with the same key (an action without a stored
     * key is added). Null entries are skipped. Answers with the schedule's actions.
     */
    public void updateActions(AylaScheduleAction[] actions, Response.Listener<AylaScheduleAction[]> listener,
                              ErrorListener errorListener) {
        AylaScheduleAction[] result = null;
        synchronized (CloudStore.get()) {
            AylaDevice d = device();
            if (d != null) {
                List<AylaScheduleAction> list = d.actionsOf(_key);
                for (AylaScheduleAction a : actions) {
                    if (a == null) {
                        continue;
                    }
                    AylaScheduleAction copy = a.clone();
                    int index = -1;
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getKey().equals(copy.getKey())) {
                            index = i;
                        }
                    }
                    if (index >= 0) {
                        list.set(index, copy);
                    } else {
                        copy.setKey(CloudStore.get().nextId());
                        list.add(copy);
                    }
                }
                result = new AylaScheduleAction[list.size()];
                for (int i = 0; i < result.length; i++) {
                    result[i] = list.get(i).clone();
                }
            }
        }
        if (result == null) {
            CloudStore.fail(errorListener, new ServerError(404, "{\"error\":\"Device not found\"}"));
        } else {
            CloudStore.respond(listener, result);
        }
    }

    /** Removes every action of this schedule. */
    public void deleteAllActions(Response.Listener<AylaAPIRequest.EmptyResponse> listener, ErrorListener errorListener) {
        boolean found;
        synchronized (CloudStore.get()) {
            AylaDevice d = device();
            found = d != null;
            if (found) {
                d.actionsOf(_key).clear();
            }
        }
        if (!found) {
            CloudStore.fail(errorListener, new ServerError(404, "{\"error\":\"Device not found\"}"));
        } else {
            CloudStore.respond(listener, new AylaAPIRequest.EmptyResponse());
        }
    }

    @Override
    public String toString() {
        return "AylaSchedule " + _name + " (" + _displayName + ")" + (_active ? " active" : "");
    }
}
