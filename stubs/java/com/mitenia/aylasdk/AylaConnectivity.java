// Stands in for the device-cloud SDK: the phone's Wi-Fi state.
package com.mitenia.aylasdk;

import android.content.Context;
import android.net.wifi.WifiManager;

public class AylaConnectivity {
    private final Context _context;

    public AylaConnectivity(Context context) {
        _context = context.getApplicationContext();
    }

    /** True when the phone's Wi-Fi radio is on. */
    public boolean isWifiEnabled() {
        WifiManager wifi = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
        return wifi != null && wifi.isWifiEnabled();
    }
}
