// Stands in for the device-cloud SDK: the Wi-Fi networks a new device found in its scan.
package com.mitenia.aylasdk.setup;

public class AylaWifiScanResults {
    /** One network the device sees. */
    public static class Result {
        public String ssid;
        public String bssid;
        /** "None", "WEP", "WPA_Personal", "WPA2_Personal"... */
        public String security;
        /** Signal strength in dBm (higher is stronger). */
        public int signal;
        /** Signal strength as 0-3 bars. */
        public int bars;
        public int chan;
        /** "AP" for an infrastructure network. */
        public String type;
    }

    public Result[] results;
}
