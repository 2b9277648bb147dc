package com.sunvalley.sunhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import com.pelvelin.smarthome.HHVoiceGuideActivity;
import com.pelvelin.smarthome.handler.WiFiPasswordSaveHandler;
import java.net.InetAddress;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The add-device wizard, from the home screen's add button to the new device in the home list: a plug
 * and an IR hub through their access points, the floor lamp by the Wi-Fi config library.
 */
public class AddDeviceTest extends AppTest {
    private static final String HOME_SSID = "SunhomeWiFi";
    private static final String HOME_KEY = "sunhome2024";
    private static final String HOME_BSSID = "a4:c1:38:00:00:01";

    @Test
    public void plugJoinsThroughItsAccessPoint() {
        signInDemo();
        menu("start_action_add_device");
        // not on Wi-Fi: the type is refused
        clickText(string(R.string.CND_text_smartPlug));
        assertNotNull(findText(string(R.string.CND_MSG_wifiNotEnabled)));
        clickText(string(R.string.App_BTN_OK));

        phoneOnWifi();
        clickText(string(R.string.CND_text_smartPlug));
        click("adddevice_btn_next");
        click("instruction_next_btn");
        clickRow("iFut-5A1C0B01");
        click("enterwifi_wifinameet");
        clickRow(HOME_SSID);
        assertEquals(HOME_SSID, text("enterwifi_wifinameet"));
        type("enterwifi_wifipasswordet", "");
        click("enterwifi_next_btn");
        assertNotNull(findText(string(R.string.CND_MSG_noPassword)));
        clickText(string(R.string.App_BTN_OK));
        type("enterwifi_wifipasswordet", HOME_KEY);
        click("enterwifi_next_btn");
        assertEquals(HOME_KEY, WiFiPasswordSaveHandler.getInstance().getWiFiPassword(HOME_SSID));

        click("setImage_nextBtn");
        type("setnamerl_nameet", "");
        click("setnamerl_nextBtn");
        assertEquals(string(R.string.addConfig_text_enterDeviceName), toast());
        type("setnamerl_nameet", "Living Room Plug");
        click("setnamerl_nextBtn");
        assertEquals(string(R.string.scenes_text_deviceNameExists), toast());
        type("setnamerl_nameet", "Attic Plug");
        click("setnamerl_nextBtn");
        // the finish offers the voice assistants: one opens its guide over the home list
        clickRow("Amazon Alexa");
        assertEquals(HHVoiceGuideActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(texts().toString(), texts().contains("Attic Plug"));
    }

    @Test
    public void irHubJoinsAHiddenNetwork() {
        signInDemo();
        phoneOnWifi();
        menu("start_action_add_device");
        clickText(string(R.string.CND_text_IRController));
        click("adddevice_btn_next");
        joinHiddenNetwork("iFut-5A1C0B05", "wrongkey1");
        // the device could not join: the failure panel leads back to the start of setup
        click("failure_retrybtn");
        click("adddevice_btn_next");
        joinHiddenNetwork("iFut-5A1C0B05", HOME_KEY);

        click("setImage_nextBtn");
        type("setnamerl_nameet", "Attic IR Hub");
        click("setnamerl_nextBtn");
        // an IR hub goes on to choose what its remote controls; back from there offers the finish
        assertNotNull(findText(string(R.string.lb_ir_chooseType)));
        activity.onBackPressed();
        settle();
        click("config_ignoreBtn");
        assertTrue(texts().toString(), texts().contains("Attic IR Hub"));
    }

    /** Joins the device's access point, gives the home network by the manual form and sends it. */
    private void joinHiddenNetwork(String deviceAp, String key) {
        click("instruction_next_btn");
        clickRow(deviceAp);
        click("enterwifi_wifinameet");
        clickRow(string(R.string.CND_text_ManuallySetup));
        type("app_hidden_ssid", HOME_SSID);
        type("app_hidden_password", key);
        click("app_hidden_connect");
        assertEquals(HOME_SSID, text("enterwifi_wifinameet"));
        click("enterwifi_next_btn");
    }

    @Test
    public void floorLampJoinsBySimpleConfig() throws Exception {
        signInDemo();
        phoneOnWifi();
        phoneOnHomeNetwork();
        menu("start_action_add_device");
        clickText(string(R.string.CND_text_floorLamp));
        click("config_btn_next");
        assertEquals(HOME_SSID, text("fcnd_wifinameet"));
        type("fcnd_wifipasswordet", "");
        click("fcnd_configbtn");
        assertNotNull(findText(string(R.string.CND_MSG_noPassword)));
        clickText(string(R.string.App_BTN_OK));
        type("fcnd_wifipasswordet", HOME_KEY);
        // the phone never joins the lamp's soft AP here: the screen retries, then broadcasts
        click("fcnd_configbtn");
        waitFor("config_devicenameet", 120);

        type("config_devicenameet", "");
        click("config_btn_join_yes");
        assertEquals(string(R.string.addConfig_text_enterDeviceName), toast());
        type("config_devicenameet", "Attic Floor Lamp");
        click("config_btn_join_yes");
        waitFor("config_ignoreBtn", 10);
        click("config_ignoreBtn");
        assertTrue(texts().toString(), texts().contains("Attic Floor Lamp"));
    }

    /** The phone is on Wi-Fi with location allowed. */
    private void phoneOnWifi() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** What the Wi-Fi config screen reads: the phone joined to the home network, which its scan lists. */
    private void phoneOnHomeNetwork() throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(HOME_SSID);
        shadowOf(info).setBSSID(HOME_BSSID);
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(info).setFrequency(2437);
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.10"));
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0a01a8c0;
        dhcp.gateway = 0x0101a8c0;
        dhcp.serverAddress = 0x0101a8c0;
        dhcp.dns1 = 0x0101a8c0;
        shadowOf(wifi).setDhcpInfo(dhcp);
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance(HOME_SSID, HOME_BSSID, "[WPA2-PSK-CCMP][ESS]", -42, 2437),
                ShadowScanResult.newInstance("NeighbourNet", "a4:c1:38:00:00:02", "[WPA2-PSK-CCMP][ESS]", -78, 2412)));
    }

    /** Taps the row of a list (a dialog's choices, the network list) that shows this text. */
    private void clickRow(String text) {
        View v = findText(text);
        assertNotNull("no shown row " + text, v);
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) v.getParent();
        int position = list.getPositionForView(v);
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
        settle();
    }

    /** Runs the main looper until a view with this id shows, for at most the given seconds. */
    private View waitFor(String id, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (find(id) == null && System.currentTimeMillis() < end) {
            settle();
        }
        return view(id);
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }
}
