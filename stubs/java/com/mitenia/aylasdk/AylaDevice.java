// Stands in for the device-cloud SDK: a device as the in-memory cloud keeps it (the object is the
// cloud's own record, so every holder sees the same state).
package com.mitenia.aylasdk;

import com.android.volley.Response;
import com.mitenia.aylasdk.change.Change;
import com.mitenia.aylasdk.error.AylaError;
import com.mitenia.aylasdk.error.ErrorListener;
import com.mitenia.aylasdk.error.InvalidArgumentError;
import com.mitenia.aylasdk.error.ServerError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

public class AylaDevice {
    public enum ConnectionStatus {
        Online, Offline
    }

    /** How a new device is registered to an account. */
    public enum RegistrationType {
        SameLan, ButtonPush, APMode, Display, Dsn, None
    }

    /** Told about changes of a device (on the main thread). */
    public interface DeviceChangeListener {
        void deviceChanged(AylaDevice device, Change change);

        void deviceError(AylaDevice device, AylaError error);

        void deviceLanStateChanged(AylaDevice device, boolean lanModeEnabled, AylaError error);
    }

    private final String _dsn;
    private final String _oemModel;
    private final String _model;
    private final String _mac;
    private final String _lanIp;
    private final String _swVersion;
    private String _productName;
    String ownerEmail;
    ConnectionStatus connectionStatus = ConnectionStatus.Online;
    boolean lanMode;
    String tzId = "UTC";
    final Map<String, AylaProperty> properties = new LinkedHashMap<>();
    /** The device's fixed schedule slots (cloud copies). */
    final List<AylaSchedule> schedules = new ArrayList<>();
    /** Actions of each schedule, by schedule key. */
    final Map<String, List<AylaScheduleAction>> scheduleActions = new LinkedHashMap<>();
    private final List<DeviceChangeListener> _listeners = new CopyOnWriteArrayList<>();
    // Setup state of a device that no account owns yet.
    String apSsid;
    RegistrationType registrationType = RegistrationType.APMode;
    String joinedSsid;
    String setupToken;
    /** Counts the keys the IR hub has learned, so each learned pulse differs. */
    int learnCount;

    AylaDevice(String dsn, String oemModel, String model, String productName, String mac,
               String lanIp, String swVersion) {
        _dsn = dsn;
        _oemModel = oemModel;
        _model = model;
        _productName = productName;
        _mac = mac;
        _lanIp = lanIp;
        _swVersion = swVersion;
    }

    public String getDsn() {
        return _dsn;
    }

    public String getOemModel() {
        return _oemModel;
    }

    public String getModel() {
        return _model;
    }

    public String getMac() {
        return _mac;
    }

    public String getLanIp() {
        return _lanIp;
    }

    public String getSwVersion() {
        return _swVersion;
    }

    /** The name the user gave the device. */
    public String getFriendlyName() {
        return _productName;
    }

    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    /** True while the phone reaches the device directly on the local network. */
    public boolean isLanModeActive() {
        return lanMode && connectionStatus == ConnectionStatus.Online;
    }

    public boolean isGateway() {
        return false;
    }

    public boolean isNode() {
        return false;
    }

    /** The share through which the signed-in user sees this device, or null if the user owns it. */
    public AylaShare getGrant() {
        return CloudStore.get().grantFor(_dsn, MiteNia.signedInEmail());
    }

    public List<AylaProperty> getProperties() {
        return new ArrayList<>(properties.values());
    }

    /** The property with this name, or null. */
    public AylaProperty getProperty(String name) {
        return properties.get(name);
    }

    public void addListener(DeviceChangeListener listener) {
        if (!_listeners.contains(listener)) {
            _listeners.add(listener);
        }
    }

    public void removeListener(DeviceChangeListener listener) {
        _listeners.remove(listener);
    }

    /** Tells the listeners about a change, on the main thread. */
    void notifyChange(final Change change) {
        CloudStore.later(new Runnable() {
            @Override
            public void run() {
                for (DeviceChangeListener l : _listeners) {
                    l.deviceChanged(AylaDevice.this, change);
                }
            }
        }, 0);
    }

    /** Ends the phone's direct local session with the device. */
    public void stopLanSession() {
        if (lanMode) {
            lanMode = false;
            for (final DeviceChangeListener l : _listeners) {
                CloudStore.later(new Runnable() {
                    @Override
                    public void run() {
                        l.deviceLanStateChanged(AylaDevice.this, false, null);
                    }
                }, 0);
            }
        }
    }

    // ---------------------------------------------------------------- name, account

    public void updateProductName(String name, Response.Listener<AylaAPIRequest.EmptyResponse> listener,
                                  ErrorListener errorListener) {
        if (name == null || name.trim().isEmpty()) {
            CloudStore.fail(errorListener, new InvalidArgumentError("Product name is required"));
            return;
        }
        _productName = name;
        CloudStore.respond(listener, new AylaAPIRequest.EmptyResponse());
    }

    /** Removes the device from its owner's account (and every share of it). */
    public void unregister(Response.Listener<AylaAPIRequest.EmptyResponse> listener, ErrorListener errorListener) {
        String me = MiteNia.signedInEmail();
        if (me == null || !me.equalsIgnoreCase(ownerEmail)) {
            CloudStore.fail(errorListener, new ServerError(403, "{\"error\":\"Only the owner can unregister the device\"}"));
            return;
        }
        CloudStore.get().unregisterDevice(this);
        MiteNia.notifyDeviceListChanged();
        CloudStore.respond(listener, new AylaAPIRequest.EmptyResponse());
    }

    /** Builds (does not send) a share of this device; send it with AylaSessionManager.createShare. */
    public AylaShare shareWithEmail(String email, String operation, String roleName, String startDateAt,
                                   String endDateAt) {
        return new AylaShare(_dsn, email, operation, roleName, startDateAt, endDateAt);
    }

    // ---------------------------------------------------------------- time zone

    public void fetchTimeZone(Response.Listener<AylaTimeZone> listener, ErrorListener errorListener) {
        CloudStore.respond(listener, timeZone());
    }

    /** Sets the device's time zone; tzId must be a known zone id. */
    public void updateTimeZone(String newTzId, Response.Listener<AylaTimeZone> listener, ErrorListener errorListener) {
        if (newTzId == null || !Arrays.asList(TimeZone.getAvailableIDs()).contains(newTzId)) {
            CloudStore.fail(errorListener, new InvalidArgumentError("Unknown time zone " + newTzId));
            return;
        }
        tzId = newTzId;
        CloudStore.respond(listener, timeZone());
    }

    private AylaTimeZone timeZone() {
        AylaTimeZone result = new AylaTimeZone();
        result.tzId = tzId;
        return result;
    }

    // ---------------------------------------------------------------- schedules

    /** Copies of the device's schedule slots, in slot order. */
    public void fetchSchedules(Response.Listener<AylaSchedule[]> listener, ErrorListener errorListener) {
        AylaSchedule[] result;
        synchronized (CloudStore.get()) {
            result = new AylaSchedule[schedules.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = schedules.get(i).clone();
            }
        }
        CloudStore.respond(listener, result);
    }

    /** Saves the schedule's fields into the slot with the same key (or name). */
    public void updateSchedule(AylaSchedule schedule, Response.Listener<AylaSchedule> listener,
                               ErrorListener errorListener) {
        AylaSchedule saved;
        synchronized (CloudStore.get()) {
            AylaSchedule slot = scheduleSlot(schedule);
            if (slot == null) {
                saved = null;
            } else {
                slot.copyFieldsFrom(schedule);
                saved = slot.clone();
            }
        }
        if (saved == null) {
            CloudStore.fail(errorListener, new ServerError(404, "{\"error\":\"Schedule not found\"}"));
        } else {
            CloudStore.respond(listener, saved);
        }
    }

    AylaSchedule scheduleSlot(AylaSchedule schedule) {
        for (AylaSchedule s : schedules) {
            if (s.getKey().equals(schedule.getKey())) {
                return s;
            }
        }
        for (AylaSchedule s : schedules) {
            if (s.getName().equals(schedule.getName())) {
                return s;
            }
        }
        return null;
    }

    List<AylaScheduleAction> actionsOf(String scheduleKey) {
        List<AylaScheduleAction> list = scheduleActions.get(scheduleKey);
        if (list == null) {
            list = new ArrayList<>();
            scheduleActions.put(scheduleKey, list);
        }
        return list;
    }

    @Override
    public String toString() {
        return "AylaDevice " + _dsn + " (" + _productName + ", " + _oemModel + ")";
    }
}
