// Stands in for the device chip's Wi-Fi configuration library (profile broadcast and soft-AP
// setup) together with the device it talks to: one stand-in floor lamp, in process. The phone's
// side (Wi-Fi state, scans, address) is read from the Android WifiManager. The lamp waits for
// setup from rtk_sc_init on; given an SSID and a password, by broadcast (rtk_sc_start) or through
// its soft AP (softAP_cmd_send), it joins that network, reports itself as a connected station
// (MAC, name = its serial number, IP) and sends the library's messages 0 (profile acknowledged)
// and 6 (configuration finished) to TreadMsgHandler. Without them the broadcast ends with -1
// (timeout) after TotalConfigTimeMs.
package com.realtek.simpleconfiglib;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SCLibrary {
    /** The stand-in floor lamp: its MAC, its serial number (DSN) and its soft AP's name suffix. */
    static final String LAMP_MAC = "AC:CF:23:5A:10:01";
    static final String LAMP_DSN = "AC000W000501001";
    private static final String LAMP_AP_SUFFIX = "-1001";

    public static final int MSG_CONFIG_ACK = 0;
    public static final int MSG_CONFIG_FINISH = 6;
    public static final int MSG_CONFIG_TIMEOUT = -1;
    public static final int MSG_SITE_SURVEY = 240;
    /** First byte of a discover packet. */
    public static final byte PACKET_DISCOVER = 0x10;

    public static int TotalConfigTimeMs = 120000;
    public static int OldModeConfigTimeMs = 120000;
    public static int ProfileSendRounds = 1;
    public static int ProfileSendTimeIntervalMs = 1000;
    public static int PacketSendTimeIntervalMs = 5;
    public static int EachPacketSendCounts = 1;

    /** Receives the library's messages (what = one of the MSG_ codes). */
    public Handler TreadMsgHandler;

    private WifiManager wifi;

    private String defaultPin = "";
    private String pin;
    private String ssid;
    private String bssid;
    private String password;
    private int deviceNum;
    private int phoneIp;
    private String softApPrefix = "";

    /** The lamp is in setup mode: its soft AP is up and it listens for a profile. */
    private boolean lampWaiting;
    /** The lamp's address on the home network once configured, else null. */
    private String lampIp;
    private final List<HashMap<String, Object>> connected = new ArrayList<>();
    private final List<HashMap<String, Object>> discovered = new ArrayList<>();
    private Thread worker;

    // ---- the phone's Wi-Fi

    public void WifiInit(Context context) {
        wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void WifiOpen() {
        if (wifi != null) {
            wifi.setWifiEnabled(true);
        }
    }

    public void WifiStartScan() {
        if (wifi != null) {
            wifi.startScan();
        }
    }

    /** The phone's last scan; empty when there is none. */
    public List<ScanResult> WifiGetScanResults() {
        List<ScanResult> results = wifi != null ? wifi.getScanResults() : null;
        return results != null ? results : new ArrayList<ScanResult>();
    }

    public String WifiGetMacStr() {
        WifiInfo info = wifi != null ? wifi.getConnectionInfo() : null;
        return info != null && info.getMacAddress() != null ? info.getMacAddress() : "";
    }

    /** The phone's IPv4 address as the platform gives it (first octet in the low byte), 0 if none. */
    public int WifiGetIpInt() {
        WifiInfo info = wifi != null ? wifi.getConnectionInfo() : null;
        return info != null ? info.getIpAddress() : 0;
    }

    /** The SSID the phone is on, quoted as the platform gives it, or null. */
    public String getConnectedWifiSSID() {
        WifiInfo info = wifi != null ? wifi.getConnectionInfo() : null;
        return info != null ? info.getSSID() : null;
    }

    public boolean isWifiConnected(String ssid) {
        WifiInfo info = wifi != null ? wifi.getConnectionInfo() : null;
        if (info == null || info.getSSID() == null || info.getSupplicantState() != SupplicantState.COMPLETED) {
            return false;
        }
        return info.getSSID().replace("\"", "").equals(ssid);
    }

    // ---- configuration profile and broadcast

    /** Starts a setup session; the lamp is waiting for its profile (the tip screen asks for that). */
    public synchronized void rtk_sc_init() {
        rtk_sc_reset();
        lampWaiting = true;
        lampIp = null;
        discovered.clear();
    }

    public synchronized void rtk_sc_exit() {
        stopWorker();
        TreadMsgHandler = null;
    }

    /** Clears the profile and the stations reported so far. */
    public synchronized void rtk_sc_reset() {
        stopWorker();
        pin = null;
        ssid = null;
        bssid = null;
        password = null;
        deviceNum = 1;
        phoneIp = 0;
        connected.clear();
    }

    public synchronized void rtk_sc_set_default_pin(String pin) {
        defaultPin = pin != null ? pin : "";
    }

    public synchronized String rtk_sc_get_default_pin() {
        return defaultPin;
    }

    public synchronized void rtk_sc_set_pin(String pin) {
        this.pin = pin;
    }

    public synchronized void rtk_sc_set_ssid(String ssid) {
        this.ssid = ssid;
    }

    public synchronized void rtk_sc_set_bssid(String bssid) {
        this.bssid = bssid;
    }

    public synchronized void rtk_sc_set_password(String password) {
        this.password = password;
    }

    public synchronized void rtk_sc_set_deviceNum(int num) {
        deviceNum = num;
    }

    public synchronized void rtk_sc_set_ip(int ip) {
        phoneIp = ip;
    }

    /** Nothing to prepare here: the profile is read when sending starts. */
    public void rtk_sc_build_profile() {
    }

    /** Broadcasts the profile until the lamp has taken it, rtk_sc_stop, or TotalConfigTimeMs. */
    public synchronized void rtk_sc_start() {
        stopWorker();
        final boolean usable = isSet(ssid) && isSet(password);
        final long catchMs = (long) Math.max(1, ProfileSendRounds) * ProfileSendTimeIntervalMs + 2000;
        final long totalMs = TotalConfigTimeMs;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (usable && lampWaiting && catchMs < totalMs) {
                        Thread.sleep(catchMs);
                        lampJoins();
                    } else {
                        Thread.sleep(totalMs);
                        send(MSG_CONFIG_TIMEOUT, null);
                    }
                } catch (InterruptedException e) {
                    // stopped
                }
            }
        }, "profile-broadcast");
        worker.start();
    }

    public synchronized void rtk_sc_stop() {
        stopWorker();
    }

    public synchronized int rtk_sc_get_connected_sta_num() {
        return connected.size();
    }

    /** Adds one map per station that reported back: "MAC", "Name", "IP". */
    public synchronized void rtk_sc_get_connected_sta_info(List<HashMap<String, Object>> list) {
        for (HashMap<String, Object> sta : connected) {
            list.add(new HashMap<>(sta));
        }
    }

    // ---- soft-AP setup

    public synchronized void SoftAP_setSSID_prefix(String prefix) {
        softApPrefix = prefix != null ? prefix : "";
    }

    /**
     * Surveys for device soft APs (names starting with the prefix) and reports them with message
     * 240: their names joined by ',', or "ERROR" when there is none.
     */
    public synchronized void SoftAPInit(int deviceNum, int ip, boolean unused) {
        this.deviceNum = deviceNum;
        this.phoneIp = ip;
        stopWorker();
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder found = new StringBuilder();
                for (ScanResult r : deviceAps()) {
                    found.append(found.length() > 0 ? "," : "").append(r.SSID);
                }
                send(MSG_SITE_SURVEY, found.length() > 0 ? found.toString() : "ERROR");
            }
        }, "softap-survey");
        worker.start();
    }

    /** The strongest device soft AP, or null. */
    public ScanResult getDUT_by_scanResults() {
        List<ScanResult> aps = deviceAps();
        return aps.isEmpty() ? null : aps.get(0);
    }

    /**
     * Sends the home network profile to the device whose soft AP the phone is on. The lamp answers
     * with its MAC and then joins that network; "" when no device took the profile.
     */
    public synchronized String softAP_cmd_send(String ssid, String password, String bssid, String pin,
                                               int deviceAddress, String softApBssid) {
        if (!lampWaiting || !LAMP_MAC.equalsIgnoreCase(softApBssid) || !isSet(ssid) || !isSet(password)) {
            return "";
        }
        this.ssid = ssid;
        this.password = password;
        this.bssid = bssid;
        this.pin = pin;
        stopWorker();
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    lampJoins();
                } catch (InterruptedException e) {
                    // stopped
                }
            }
        }, "softap-config");
        worker.start();
        return LAMP_MAC;
    }

    /** Ends the soft-AP session; a lamp already given its profile still joins. */
    public void SoftAP_ss_close() {
    }

    // ---- control of configured devices

    /** A discover packet: every configured device on the network answers with MAC, IP and name. */
    public synchronized void rtk_sc_send_discover_packet(byte[] packet, String ip) {
        if (packet == null || packet.length == 0 || packet[0] != PACKET_DISCOVER || lampIp == null) {
            return;
        }
        if ("255.255.255.255".equals(ip) || lampIp.equals(ip)) {
            discovered.clear();
            discovered.add(station());
        }
    }

    /** Control and confirm packets are taken by the device at that address without an answer. */
    public void rtk_sc_send_control_packet(byte[] packet, String ip) {
    }

    /** The answers to discover packets since the last clear. */
    public synchronized List<HashMap<String, Object>> rtk_sc_get_discovered_devices() {
        List<HashMap<String, Object>> list = new ArrayList<>();
        for (HashMap<String, Object> d : discovered) {
            list.add(new HashMap<>(d));
        }
        return list;
    }

    public synchronized void rtk_sc_clear_discovered_devices() {
        discovered.clear();
    }

    // ---- the stand-in lamp

    private void lampJoins() {
        synchronized (this) {
            if (!lampWaiting) {
                return;
            }
            lampWaiting = false;
            lampIp = lampAddress(phoneIp);
            connected.clear();
            connected.add(station());
        }
        send(MSG_CONFIG_ACK, null);
        send(MSG_CONFIG_FINISH, null);
    }

    private HashMap<String, Object> station() {
        HashMap<String, Object> sta = new HashMap<>();
        sta.put("MAC", LAMP_MAC);
        sta.put("Name", LAMP_DSN);
        sta.put("IP", lampIp);
        return sta;
    }

    /** An address beside the phone's in its /24 network (first octet in the low byte). */
    private static String lampAddress(int ip) {
        int last = (ip >>> 24) & 0xFF;
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "."
                + (last == 200 ? 201 : 200);
    }

    /** Device soft APs in range, strongest first: the scan's, and the lamp's while it waits. */
    private List<ScanResult> deviceAps() {
        List<ScanResult> aps = new ArrayList<>();
        String prefix;
        boolean lamp;
        synchronized (this) {
            prefix = softApPrefix;
            lamp = lampWaiting;
        }
        if (prefix.isEmpty()) {
            return aps;
        }
        for (ScanResult r : WifiGetScanResults()) {
            if (r.SSID != null && r.SSID.startsWith(prefix)) {
                aps.add(r);
            }
        }
        String lampSsid = prefix + LAMP_AP_SUFFIX;
        boolean listed = false;
        for (ScanResult r : aps) {
            listed |= LAMP_MAC.equalsIgnoreCase(r.BSSID);
        }
        if (lamp && !listed) {
            ScanResult r = new ScanResult();
            r.SSID = lampSsid;
            r.BSSID = LAMP_MAC.toLowerCase();
            r.capabilities = "[WPA2-PSK-CCMP][ESS]";
            r.frequency = 2437;
            r.level = -45;
            aps.add(r);
        }
        java.util.Collections.sort(aps, new java.util.Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult a, ScanResult b) {
                return b.level - a.level;
            }
        });
        return aps;
    }

    private void send(int what, Object obj) {
        Handler h = TreadMsgHandler;
        if (h != null) {
            h.obtainMessage(what, obj).sendToTarget();
        }
    }

    private static boolean isSet(String s) {
        return s != null && !s.isEmpty();
    }

    private void stopWorker() {
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
    }
}
