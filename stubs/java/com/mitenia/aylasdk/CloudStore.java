// Stands in for the device cloud behind the device-cloud SDK: the in-memory cloud (accounts, devices,
// shares, new devices waiting for setup, Wi-Fi networks around them), kept for the life of the process.
// Its starting state is read from /cloud.json on the class path.
package com.mitenia.aylasdk;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.Response;
import com.mitenia.aylasdk.error.AylaError;
import com.mitenia.aylasdk.error.ErrorListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The cloud's state. Public only so that the setup classes can reach it; the app uses the SDK types.
 * Every result is delivered on the main thread.
 */
public final class CloudStore {
    private static CloudStore sInstance;

    /** Accounts by lower-case email. */
    final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Registered devices by DSN, in registration order. */
    final Map<String, AylaDevice> devices = new LinkedHashMap<>();
    /** Powered devices that no account owns yet, by DSN; setup and registration find them. */
    final Map<String, AylaDevice> newDevices = new LinkedHashMap<>();
    /** Wi-Fi networks around the new devices. */
    final List<WifiNetwork> networks = new ArrayList<>();
    final List<AylaShare> shares = new ArrayList<>();
    final List<String> scheduleSlots = new ArrayList<>();
    private final Map<String, JSONObject> _models = new LinkedHashMap<>();
    private int _nextId = 1;

    static final class Account {
        final AylaUser profile;
        String password;
        final Map<String, AylaDatum> datum = new LinkedHashMap<>();

        Account(AylaUser profile, String password) {
            this.profile = profile;
            this.password = password;
        }
    }

    /** A Wi-Fi network a new device can see and join. */
    public static final class WifiNetwork {
        public final String ssid;
        public final String bssid;
        public final String security;
        public final int signal;
        public final int chan;
        final String password;

        WifiNetwork(JSONObject o) {
            ssid = o.optString("ssid");
            bssid = o.optString("bssid");
            security = o.optString("security", "WPA2_Personal");
            signal = o.optInt("signal", -60);
            chan = o.optInt("chan", 6);
            password = o.optString("password", "");
        }

        /** True if the key opens this network (open networks take any key). */
        public boolean acceptsKey(String key) {
            return "None".equals(security) || password.equals(key);
        }
    }

    public static synchronized CloudStore get() {
        if (sInstance == null) {
            sInstance = new CloudStore();
            sInstance.load();
        }
        return sInstance;
    }

    // ---------------------------------------------------------------- delivery on the main thread

    private static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    public static <T> void respond(final Response.Listener<T> listener, final T value) {
        if (listener == null) {
            return;
        }
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onResponse(value);
            }
        });
    }

    public static void fail(final ErrorListener listener, final AylaError error) {
        if (listener == null) {
            return;
        }
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onErrorResponse(error);
            }
        });
    }

    public static void later(Runnable r, long delayMs) {
        mainHandler().postDelayed(r, delayMs);
    }

    // ---------------------------------------------------------------- ids, accounts, devices of a user

    synchronized String nextId() {
        return String.valueOf(_nextId++);
    }

    Account account(String email) {
        return email == null ? null : accounts.get(email.trim().toLowerCase(Locale.US));
    }

    /** The share through which the user sees a device that another account owns, or null. */
    synchronized AylaShare grantFor(String dsn, String userEmail) {
        if (userEmail == null) {
            return null;
        }
        for (AylaShare s : shares) {
            if (s.getResourceId().equals(dsn) && userEmail.equalsIgnoreCase(s.getUserProfile().email)) {
                return s;
            }
        }
        return null;
    }

    /** Devices the user owns, then devices shared with the user. */
    synchronized List<AylaDevice> devicesOf(String userEmail) {
        List<AylaDevice> list = new ArrayList<>();
        if (userEmail == null) {
            return list;
        }
        for (AylaDevice d : devices.values()) {
            if (userEmail.equalsIgnoreCase(d.ownerEmail)) {
                list.add(d);
            }
        }
        for (AylaDevice d : devices.values()) {
            if (!list.contains(d) && grantFor(d.getDsn(), userEmail) != null) {
                list.add(d);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- setup access (setup package)

    /** A powered device not yet owned, by DSN, or null. */
    public synchronized AylaDevice newDevice(String dsn) {
        return dsn == null ? null : newDevices.get(dsn);
    }

    /** The unowned device whose access point has this SSID and is still up, or null. */
    public synchronized AylaDevice newDeviceWithApSsid(String ssid) {
        for (AylaDevice d : newDevices.values()) {
            if (d.apSsid != null && d.apSsid.equals(ssid) && d.joinedSsid == null) {
                return d;
            }
        }
        return null;
    }

    /** Access points of unowned devices that are waiting for Wi-Fi setup. */
    public synchronized List<String> deviceApSsids() {
        List<String> list = new ArrayList<>();
        for (AylaDevice d : newDevices.values()) {
            if (d.apSsid != null && d.joinedSsid == null) {
                list.add(d.apSsid);
            }
        }
        return list;
    }

    public synchronized List<WifiNetwork> wifiNetworks() {
        return new ArrayList<>(networks);
    }

    public synchronized WifiNetwork wifiNetwork(String ssid) {
        for (WifiNetwork n : networks) {
            if (n.ssid.equals(ssid)) {
                return n;
            }
        }
        return null;
    }

    /** The device joined a Wi-Fi network and reached the cloud, presenting the setup token. */
    public synchronized void deviceJoinedNetwork(AylaDevice device, String ssid, String setupToken) {
        device.joinedSsid = ssid;
        device.setupToken = setupToken;
        device.connectionStatus = AylaDevice.ConnectionStatus.Online;
    }

    /** True if the device has reached the cloud (and, when a token is given, with that setup token). */
    public synchronized boolean isConnectedToCloud(AylaDevice device, String setupToken) {
        if (device.joinedSsid == null) {
            return false;
        }
        return setupToken == null || setupToken.isEmpty() || setupToken.equals(device.setupToken);
    }

    /** Unowned devices that joined the home network themselves and can be registered from the same LAN. */
    public synchronized List<AylaDevice> sameLanCandidates() {
        List<AylaDevice> list = new ArrayList<>();
        for (AylaDevice d : newDevices.values()) {
            if (d.registrationType == AylaDevice.RegistrationType.SameLan && d.joinedSsid != null) {
                list.add(d);
            }
        }
        return list;
    }

    /** Moves an unowned device into the account of the session's user. */
    public void registerDevice(AylaDevice device, AylaSessionManager session) {
        synchronized (this) {
            newDevices.remove(device.getDsn());
            device.ownerEmail = session.getEmail();
            device.connectionStatus = AylaDevice.ConnectionStatus.Online;
            device.lanMode = true;
            devices.put(device.getDsn(), device);
        }
        MiteNia.notifyDeviceListChanged();
    }

    /** True while the session is signed in. */
    public static boolean isSignedIn(AylaSessionManager session) {
        MiteNia sdk = MiteNia.sharedInstance();
        return session != null && sdk != null && sdk.getSessionManager(session.getSessionName()) == session;
    }

    /** Removes a device from its account and drops the shares of it. */
    synchronized void unregisterDevice(AylaDevice device) {
        devices.remove(device.getDsn());
        device.ownerEmail = null;
        Iterator<AylaShare> it = shares.iterator();
        while (it.hasNext()) {
            if (it.next().getResourceId().equals(device.getDsn())) {
                it.remove();
            }
        }
    }

    // ---------------------------------------------------------------- loading

    private void load() {
        try {
            JSONObject root = new JSONObject(readResource("/cloud.json"));
            JSONArray slots = root.getJSONArray("scheduleSlots");
            for (int i = 0; i < slots.length(); i++) {
                scheduleSlots.add(slots.getString(i));
            }
            JSONObject models = root.getJSONObject("models");
            for (Iterator<String> it = models.keys(); it.hasNext(); ) {
                String oem = it.next();
                _models.put(oem, models.getJSONObject(oem));
            }
            JSONArray acc = root.getJSONArray("accounts");
            for (int i = 0; i < acc.length(); i++) {
                JSONObject o = acc.getJSONObject(i);
                AylaUser u = new AylaUser();
                u.setEmail(o.getString("email"));
                u.setFirstname(o.optString("firstname"));
                u.setLastname(o.optString("lastname"));
                u.setCountry(o.optString("country"));
                u.setZip(o.optString("zip"));
                u.setPhone(o.optString("phone"));
                accounts.put(u.getEmail().toLowerCase(Locale.US), new Account(u, o.getString("password")));
            }
            JSONArray devs = root.getJSONArray("devices");
            for (int i = 0; i < devs.length(); i++) {
                AylaDevice d = deviceFromJson(devs.getJSONObject(i));
                devices.put(d.getDsn(), d);
            }
            JSONArray fresh = root.getJSONArray("newDevices");
            for (int i = 0; i < fresh.length(); i++) {
                AylaDevice d = deviceFromJson(fresh.getJSONObject(i));
                newDevices.put(d.getDsn(), d);
            }
            JSONArray nets = root.getJSONArray("wifiNetworks");
            for (int i = 0; i < nets.length(); i++) {
                networks.add(new WifiNetwork(nets.getJSONObject(i)));
            }
        } catch (JSONException | IOException e) {
            throw new IllegalStateException("cloud.json cannot be read", e);
        }
    }

    private AylaDevice deviceFromJson(JSONObject o) throws JSONException {
        String oem = o.getString("oemModel");
        JSONObject model = _models.get(oem);
        if (model == null) {
            throw new JSONException("no model " + oem);
        }
        AylaDevice d = new AylaDevice(o.getString("dsn"), oem, model.getString("model"),
                o.optString("productName", model.optString("productName")),
                o.optString("mac"), o.optString("lanIp"), model.optString("swVersion"));
        d.ownerEmail = o.optString("owner", null);
        d.connectionStatus = AylaDevice.ConnectionStatus.valueOf(o.optString("connectionStatus", "Online"));
        d.lanMode = o.optBoolean("lanMode", false);
        d.tzId = o.optString("timeZone", "UTC");
        d.apSsid = o.optString("apSsid", null);
        d.registrationType = AylaDevice.RegistrationType.valueOf(o.optString("registrationType", "APMode"));
        if (d.ownerEmail == null && d.registrationType == AylaDevice.RegistrationType.SameLan) {
            // A LAN-registered device is on the home network as soon as it is powered.
            d.joinedSsid = o.optString("network", "");
        }
        JSONObject values = o.optJSONObject("values");
        JSONArray props = model.getJSONArray("properties");
        for (int i = 0; i < props.length(); i++) {
            JSONObject p = props.getJSONObject(i);
            String name = p.getString("name");
            AylaProperty prop = new AylaProperty(d, name, p.getString("baseType"),
                    p.optString("direction", "input"));
            Object v = values != null && values.has(name) ? values.get(name) : p.opt("value");
            prop.store(v == null || v == JSONObject.NULL ? null : prop.convert(v));
            d.properties.put(name, prop);
        }
        for (String slot : scheduleSlots) {
            d.schedules.add(AylaSchedule.blankSlot(d.getDsn(), nextId(), slot));
        }
        return d;
    }

    private static String readResource(String path) throws IOException {
        InputStream in = CloudStore.class.getResourceAsStream(path);
        if (in == null) {
            throw new IOException(path + " not on the class path");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
