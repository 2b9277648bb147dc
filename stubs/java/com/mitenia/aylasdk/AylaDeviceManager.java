// Stands in for the device-cloud SDK: the signed-in user's devices (owned and shared with the user).
package com.mitenia.aylasdk;

import com.mitenia.aylasdk.setup.AylaRegistration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AylaDeviceManager {
    public enum DeviceManagerState {
        Ready, Paused, Shutdown
    }

    /** Told (on the main thread) when the list of the user's devices has changed. */
    public interface DeviceManagerListener {
        void deviceListChanged();
    }

    private final AylaSessionManager _sessionManager;
    private final AylaRegistration _registration;
    private final List<DeviceManagerListener> _listeners = new CopyOnWriteArrayList<>();
    private DeviceManagerState _state = DeviceManagerState.Ready;

    AylaDeviceManager(AylaSessionManager sessionManager) {
        _sessionManager = sessionManager;
        _registration = new AylaRegistration(sessionManager);
    }

    public AylaSessionManager getSessionManager() {
        return _sessionManager;
    }

    public AylaRegistration getAylaRegistration() {
        return _registration;
    }

    public DeviceManagerState getState() {
        return _state;
    }

    void shutDown() {
        _state = DeviceManagerState.Shutdown;
        _listeners.clear();
    }

    /** The user's devices as the cloud holds them now: owned ones, then ones shared with the user. */
    public List<AylaDevice> getDevices() {
        if (_state == DeviceManagerState.Shutdown) {
            return new ArrayList<>();
        }
        return CloudStore.get().devicesOf(_sessionManager.getEmail());
    }

    /** The user's device with this DSN, or null. */
    public AylaDevice deviceWithDSN(String dsn) {
        for (AylaDevice d : getDevices()) {
            if (d.getDsn().equals(dsn)) {
                return d;
            }
        }
        return null;
    }

    /** Gateways among the user's devices. */
    public List<AylaDevice> getGateways() {
        List<AylaDevice> list = new ArrayList<>();
        for (AylaDevice d : getDevices()) {
            if (d.isGateway()) {
                list.add(d);
            }
        }
        return list;
    }

    /** Reloads the device list from the cloud; listeners hear deviceListChanged. */
    public void fetchDevices() {
        notifyListChanged();
    }

    public void addListener(DeviceManagerListener listener) {
        if (!_listeners.contains(listener)) {
            _listeners.add(listener);
        }
    }

    public void removeListener(DeviceManagerListener listener) {
        _listeners.remove(listener);
    }

    void notifyListChanged() {
        if (_state == DeviceManagerState.Shutdown) {
            return;
        }
        CloudStore.later(new Runnable() {
            @Override
            public void run() {
                for (DeviceManagerListener l : _listeners) {
                    l.deviceListChanged();
                }
            }
        }, 0);
    }
}
