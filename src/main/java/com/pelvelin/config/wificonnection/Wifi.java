package com.pelvelin.config.wificonnection;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Joins access points for floor-lamp setup through WifiManager: reuses a saved network with a new
 * password, or adds a new one. The plain variants save the network and make it the preferred one;
 * the "_directly" variants only enable it for this connection.
 */
public class Wifi {

    /** Security of a scan result or a saved network. */
    public static class ConfigSec {
        public static final String OPEN = "OPEN";
        public static final String WEP = "WEP";
        public static final String PSK = "PSK";
        public static final String EAP = "EAP";

        /** The first of WEP, PSK, EAP found in the capabilities, else OPEN. */
        public static String getScanResultSecurity(ScanResult result) {
            String cap = result.capabilities != null ? result.capabilities : "";
            if (cap.contains(WEP)) {
                return WEP;
            } else if (cap.contains(PSK)) {
                return PSK;
            } else if (cap.contains(EAP)) {
                return EAP;
            }
            return OPEN;
        }

        static String getWifiConfigurationSecurity(WifiConfiguration config) {
            if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
                return PSK;
            }
            if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                    || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
                return EAP;
            }
            return config.wepKeys != null && config.wepKeys[0] != null ? WEP : OPEN;
        }
    }

    /**
     * The saved network for this scan result with this security: same SSID, and same BSSID when
     * the saved one is pinned to an access point. Null when there is none.
     */
    public static WifiConfiguration getWifiConfiguration(WifiManager wifiManager, ScanResult result, String security) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs == null) {
            return null;
        }
        String ssid = quoted(result.SSID);
        for (WifiConfiguration config : configs) {
            if (!ssid.equals(config.SSID) || !security.equals(ConfigSec.getWifiConfigurationSecurity(config))) {
                continue;
            }
            if (config.BSSID == null || "any".equalsIgnoreCase(config.BSSID)
                    || config.BSSID.equalsIgnoreCase(result.BSSID)) {
                return config;
            }
        }
        return null;
    }

    public static boolean changePasswordAndConnect(Context context, WifiManager wifiManager, WifiConfiguration config,
                                                   String password, int numOpenNetworksKept) {
        setPassword(config, ConfigSec.getWifiConfigurationSecurity(config), password);
        config.priority = maxPriority(wifiManager) + 1;
        int id = wifiManager.updateNetwork(config);
        if (id == -1) {
            return false;
        }
        return connect(wifiManager, id, true);
    }

    public static boolean changePasswordAndConnect_directly(Context context, WifiManager wifiManager,
                                                            WifiConfiguration config, String password,
                                                            int numOpenNetworksKept) {
        setPassword(config, ConfigSec.getWifiConfigurationSecurity(config), password);
        int id = wifiManager.updateNetwork(config);
        return id != -1 && connect(wifiManager, id, false);
    }

    /**
     * Adds the scanned network with this password and connects. For an open network, older saved
     * open networks beyond numOpenNetworksKept are removed first.
     */
    public static boolean connectToNewNetwork(Context context, WifiManager wifiManager, ScanResult result,
                                              String password, int numOpenNetworksKept) {
        String security = ConfigSec.getScanResultSecurity(result);
        if (ConfigSec.OPEN.equals(security)) {
            trimOpenNetworks(wifiManager, numOpenNetworksKept - 1);
        }
        WifiConfiguration config = newConfig(result, security, password);
        config.priority = maxPriority(wifiManager) + 1;
        int id = wifiManager.addNetwork(config);
        return id != -1 && connect(wifiManager, id, true);
    }

    public static boolean connectToNewNetwork_directly(Context context, WifiManager wifiManager, ScanResult result,
                                                       String password, int numOpenNetworksKept) {
        int id = wifiManager.addNetwork(newConfig(result, ConfigSec.getScanResultSecurity(result), password));
        return id != -1 && connect(wifiManager, id, false);
    }

    private static WifiConfiguration newConfig(ScanResult result, String security, String password) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quoted(result.SSID);
        config.BSSID = result.BSSID;
        setPassword(config, security, password);
        return config;
    }

    private static void setPassword(WifiConfiguration config, String security, String password) {
        config.allowedKeyManagement.clear();
        if (ConfigSec.PSK.equals(security)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            // 64 hex digits are a raw key, anything else a passphrase
            config.preSharedKey = password.matches("[0-9A-Fa-f]{64}") ? password : quoted(password);
        } else if (ConfigSec.EAP.equals(security)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
            config.enterpriseConfig.setPassword(password);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            if (ConfigSec.WEP.equals(security)) {
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                // 10, 26 or 58 hex digits are a raw key, anything else ASCII
                config.wepKeys[0] = password.matches("([0-9A-Fa-f]{10}|[0-9A-Fa-f]{26}|[0-9A-Fa-f]{58})")
                        ? password : quoted(password);
                config.wepTxKeyIndex = 0;
            }
        }
    }

    /** Saved-and-preferred (save) or just enabled for now, then (re)connects. */
    private static boolean connect(WifiManager wifiManager, int networkId, boolean save) {
        if (!wifiManager.enableNetwork(networkId, true)) {
            return false;
        }
        if (save) {
            wifiManager.saveConfiguration();
            return wifiManager.reconnect();
        }
        return wifiManager.reassociate() || wifiManager.reconnect();
    }

    private static int maxPriority(WifiManager wifiManager) {
        int max = 0;
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                max = Math.max(max, config.priority);
            }
        }
        return max;
    }

    /** Keeps the `keep` most preferred saved open networks and removes the rest. */
    private static void trimOpenNetworks(WifiManager wifiManager, int keep) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs == null) {
            return;
        }
        List<WifiConfiguration> open = new ArrayList<>();
        for (WifiConfiguration config : configs) {
            if (ConfigSec.OPEN.equals(ConfigSec.getWifiConfigurationSecurity(config))) {
                open.add(config);
            }
        }
        Collections.sort(open, new Comparator<WifiConfiguration>() {
            @Override
            public int compare(WifiConfiguration a, WifiConfiguration b) {
                return b.priority - a.priority;
            }
        });
        for (int i = Math.max(0, keep); i < open.size(); i++) {
            wifiManager.removeNetwork(open.get(i).networkId);
        }
    }

    private static String quoted(String s) {
        return "\"" + s + "\"";
    }
}
