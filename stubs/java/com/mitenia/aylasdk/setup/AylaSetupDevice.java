// Stands in for the device-cloud SDK: the new device the phone is setting up over its access point.
package com.mitenia.aylasdk.setup;

import com.mitenia.aylasdk.error.AylaError;

public class AylaSetupDevice {
    /** The phone's local session with the device. */
    public static class LanModule {
        private AylaError _lastError;

        /** The last failure of the local session, or null. */
        public AylaError getLastError() {
            return _lastError;
        }
    }

    private final String _dsn;
    private final String _oemModel;
    private final String _lanIp;
    private final LanModule _lanModule = new LanModule();
    private final boolean _lanModeActive;

    AylaSetupDevice(String dsn, String oemModel, String lanIp, boolean lanModeActive) {
        _dsn = dsn;
        _oemModel = oemModel;
        _lanIp = lanIp;
        _lanModeActive = lanModeActive;
    }

    public String getDsn() {
        return _dsn;
    }

    public String getOemModel() {
        return _oemModel;
    }

    /** True while the phone talks to the device directly (on its access point). */
    public boolean isLanModeActive() {
        return _lanModeActive;
    }

    public LanModule getLanModule() {
        return _lanModule;
    }

    @Override
    public String toString() {
        return "AylaSetupDevice " + _dsn + " (" + _oemModel + ") at " + _lanIp;
    }
}
