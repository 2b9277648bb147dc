// Stands in for the device-cloud SDK: Wi-Fi setup of a new device through its access point. The
// phone's Wi-Fi scan and joins are played against the stand-in devices and networks of the cloud.
package com.mitenia.aylasdk.setup;

import android.content.Context;
import android.net.wifi.ScanResult;

import com.android.internal.util.Predicate;
import com.android.volley.Response;
import com.mitenia.aylasdk.AylaAPIRequest;
import com.mitenia.aylasdk.AylaConnectivity;
import com.mitenia.aylasdk.AylaDevice;
import com.mitenia.aylasdk.AylaSessionManager;
import com.mitenia.aylasdk.CloudStore;
import com.mitenia.aylasdk.error.AuthError;
import com.mitenia.aylasdk.error.AylaError;
import com.mitenia.aylasdk.error.ErrorListener;
import com.mitenia.aylasdk.error.InvalidArgumentError;
import com.mitenia.aylasdk.error.ServerError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AylaSetup {
    /** Told about the phone's Wi-Fi state during setup ("CONNECTED", "DISCONNECTED"). */
    public interface DeviceWifiStateChangeListener {
        void wifiStateChanged(String currentState);
    }

    /** Address of a new device on its own access point. */
    private static final String DEVICE_AP_IP = "192.168.0.1";

    private final Context _context;
    private final List<DeviceWifiStateChangeListener> _listeners = new CopyOnWriteArrayList<>();
    /** The new device whose access point the phone joined, or null. */
    private AylaDevice _device;
    private boolean _phoneOnDeviceAp;
    private boolean _deviceScanned;

    /** Needs a Context and a signed-in session. */
    public AylaSetup(Context context, AylaSessionManager sessionManager) throws AylaError {
        if (context == null) {
            throw new InvalidArgumentError("A Context is required");
        }
        if (!CloudStore.isSignedIn(sessionManager)) {
            throw new AuthError("Your session has ended. Please sign in");
        }
        _context = context;
    }

    public void addListener(DeviceWifiStateChangeListener listener) {
        if (!_listeners.contains(listener)) {
            _listeners.add(listener);
        }
    }

    public void removeListener(DeviceWifiStateChangeListener listener) {
        _listeners.remove(listener);
    }

    private void wifiState(final String state) {
        for (final DeviceWifiStateChangeListener l : _listeners) {
            CloudStore.later(new Runnable() {
                @Override
                public void run() {
                    l.wifiStateChanged(state);
                }
            }, 0);
        }
    }

    private static AylaError precondition(String message) {
        return new AylaError(AylaError.ErrorType.Precondition, message);
    }

    /**
     * The phone's Wi-Fi scan: the access points of new devices waiting for setup and the networks
     * around, those the filter accepts. Wi-Fi off gives a Precondition error.
     */
    public void scanForAccessPoints(int timeoutSeconds, Predicate<ScanResult> filter,
                                    Response.Listener<ScanResult[]> listener, ErrorListener errorListener) {
        if (!new AylaConnectivity(_context).isWifiEnabled()) {
            CloudStore.fail(errorListener, precondition("Wi-Fi is not enabled"));
            return;
        }
        CloudStore cloud = CloudStore.get();
        List<ScanResult> found = new ArrayList<>();
        for (String ssid : cloud.deviceApSsids()) {
            addScanResult(found, filter, ssid, "", "[ESS]", -50, 2437);
        }
        for (CloudStore.WifiNetwork n : cloud.wifiNetworks()) {
            addScanResult(found, filter, n.ssid, n.bssid, "None".equals(n.security) ? "[ESS]" : "[WPA2-PSK-CCMP][ESS]",
                    n.signal, 2407 + 5 * n.chan);
        }
        CloudStore.respond(listener, found.toArray(new ScanResult[0]));
    }

    private static void addScanResult(List<ScanResult> found, Predicate<ScanResult> filter, String ssid,
                                      String bssid, String capabilities, int level, int frequency) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = bssid;
        r.capabilities = capabilities;
        r.level = level;
        r.frequency = frequency;
        if (filter == null || filter.apply(r)) {
            found.add(r);
        }
    }

    /** The phone joins the access point of the new device with this SSID. */
    public void connectToNewDevice(String ssid, int timeoutSeconds, Response.Listener<AylaSetupDevice> listener,
                                   ErrorListener errorListener) {
        AylaDevice device = CloudStore.get().newDeviceWithApSsid(ssid);
        if (device == null) {
            CloudStore.fail(errorListener, new AylaError(AylaError.ErrorType.Timeout,
                    "Timed out joining the device access point " + ssid));
            return;
        }
        _device = device;
        _phoneOnDeviceAp = true;
        _deviceScanned = false;
        wifiState("CONNECTED");
        CloudStore.respond(listener, setupDevice(device, true));
    }

    private static AylaSetupDevice setupDevice(AylaDevice d, boolean onAp) {
        return new AylaSetupDevice(d.getDsn(), d.getOemModel(), onAp ? DEVICE_AP_IP : d.getLanIp(), onAp);
    }

    /** Asks the joined device to scan for Wi-Fi networks. */
    public void startDeviceScanForAccessPoints(Response.Listener<AylaAPIRequest.EmptyResponse> listener,
                                               ErrorListener errorListener) {
        if (_device == null || !_phoneOnDeviceAp) {
            CloudStore.fail(errorListener, precondition("Not connected to a new device"));
            return;
        }
        _deviceScanned = true;
        CloudStore.respond(listener, new AylaAPIRequest.EmptyResponse());
    }

    /** The networks the device found in its last scan that the filter accepts. */
    public void fetchDeviceAccessPoints(Predicate<AylaWifiScanResults.Result> filter,
                                        Response.Listener<AylaWifiScanResults> listener, ErrorListener errorListener) {
        if (_device == null || !_phoneOnDeviceAp || !_deviceScanned) {
            CloudStore.fail(errorListener, precondition("The device has not scanned for networks"));
            return;
        }
        CloudStore cloud = CloudStore.get();
        List<AylaWifiScanResults.Result> list = new ArrayList<>();
        for (CloudStore.WifiNetwork n : cloud.wifiNetworks()) {
            addResult(list, filter, n.ssid, n.bssid, n.security, n.signal, n.chan);
        }
        for (String ssid : cloud.deviceApSsids()) {
            if (cloud.newDeviceWithApSsid(ssid) != _device) {
                addResult(list, filter, ssid, "", "None", -50, 6);
            }
        }
        AylaWifiScanResults results = new AylaWifiScanResults();
        results.results = list.toArray(new AylaWifiScanResults.Result[0]);
        CloudStore.respond(listener, results);
    }

    private static void addResult(List<AylaWifiScanResults.Result> list, Predicate<AylaWifiScanResults.Result> filter,
                                  String ssid, String bssid, String security, int signal, int chan) {
        AylaWifiScanResults.Result r = new AylaWifiScanResults.Result();
        r.ssid = ssid;
        r.bssid = bssid;
        r.security = security;
        r.signal = signal;
        r.bars = signal >= -55 ? 3 : signal >= -70 ? 2 : signal >= -85 ? 1 : 0;
        r.chan = chan;
        r.type = "AP";
        if (filter == null || filter.apply(r)) {
            list.add(r);
        }
    }

    /**
     * Sends the Wi-Fi name and key to the joined device, which then joins that network and reaches
     * the cloud with the setup token (its access point goes down). Not on a device's access point:
     * Precondition error. A network the device cannot see or a wrong key: the device does not
     * reach the cloud (Timeout error), and confirmDeviceConnected fails.
     */
    public void connectDeviceToService(String ssid, String password, String setupToken, Double latitude,
                                       Double longitude, int timeoutSeconds,
                                       Response.Listener<AylaWifiStatus> listener, ErrorListener errorListener) {
        if (_device == null || !_phoneOnDeviceAp) {
            CloudStore.fail(errorListener, precondition("Not connected to a new device"));
            return;
        }
        CloudStore cloud = CloudStore.get();
        CloudStore.WifiNetwork network = cloud.wifiNetwork(ssid);
        if (network == null || !network.acceptsKey(password)) {
            CloudStore.fail(errorListener, new AylaError(AylaError.ErrorType.Timeout,
                    network == null ? "The device did not find the network " + ssid
                            : "The device could not join " + ssid + ": incorrect key"));
            return;
        }
        cloud.deviceJoinedNetwork(_device, ssid, setupToken);
        _phoneOnDeviceAp = false;
        wifiState("DISCONNECTED");
        CloudStore.respond(listener, new AylaWifiStatus(_device.getDsn(), ssid, "up"));
    }

    /** The phone leaves the device's access point and rejoins its own network. */
    public void reconnectToOriginalNetwork(int timeoutSeconds, Response.Listener<AylaAPIRequest.EmptyResponse> listener,
                                           ErrorListener errorListener) {
        if (_phoneOnDeviceAp) {
            _phoneOnDeviceAp = false;
            wifiState("DISCONNECTED");
        }
        CloudStore.respond(listener, new AylaAPIRequest.EmptyResponse());
    }

    /**
     * Asks the cloud whether the new device with this DSN has connected (with this setup token, if
     * one is given); a device that has not gives a ServerError 404.
     */
    public void confirmDeviceConnected(int timeoutSeconds, String dsn, String setupToken,
                                       Response.Listener<AylaSetupDevice> listener, ErrorListener errorListener) {
        CloudStore cloud = CloudStore.get();
        AylaDevice device = cloud.newDevice(dsn);
        if (device == null || !cloud.isConnectedToCloud(device, setupToken)) {
            CloudStore.fail(errorListener, new ServerError(404, "{\"error\":\"Device " + dsn + " has not connected to the service\"}"));
            return;
        }
        CloudStore.respond(listener, setupDevice(device, false));
    }

    /** Ends setup: the phone leaves any device access point. */
    public void exitSetup(Response.Listener<AylaAPIRequest.EmptyResponse> listener, ErrorListener errorListener) {
        if (_phoneOnDeviceAp) {
            wifiState("DISCONNECTED");
        }
        _device = null;
        _phoneOnDeviceAp = false;
        _deviceScanned = false;
        CloudStore.respond(listener, new AylaAPIRequest.EmptyResponse());
    }
}
