// Stands in for the device-cloud SDK: a new device's report of its attempt to join a Wi-Fi network.
package com.mitenia.aylasdk.setup;

public class AylaWifiStatus {
    private final String _dsn;
    private final String _ssid;
    private final String _state;

    AylaWifiStatus(String dsn, String ssid, String state) {
        _dsn = dsn;
        _ssid = ssid;
        _state = state;
    }

    @Override
    public String toString() {
        return "AylaWifiStatus " + _dsn + " on " + _ssid + ": " + _state;
    }
}
