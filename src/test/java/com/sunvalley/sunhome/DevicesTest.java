/*
 * Signs in as the demo user and drives the home list, each device type's detail screen and the
 * device menu through the UI, then checks the outcome by reading the device's property values from
 * the device manager. card() finds a device's row by the adapter item's name and forces a layout
 * so that its view holder exists. open() clicks that row and returns the fragment that
 * content_frame then holds. Menu actions are confirmed through the latest AlertDialog, and the
 * sharing test signs up a second user, shares a lamp with that user and then signs in as that
 * user.
 */
package com.sunvalley.sunhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import com.android.volley.Response;
import com.mitenia.agilelink.fragments.NotificationsTabFragment;
import com.mitenia.agilelink.fragments.adapters.DeviceListAdapter;
import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.aylasdk.AylaDevice;
import com.mitenia.aylasdk.AylaUser;
import com.mitenia.aylasdk.MiteNia;
import com.pelvelin.OEMInfo;
import com.pelvelin.http.HHApiClient;
import com.pelvelin.http.bean.IotDeviceBean;
import com.pelvelin.http.bean.IrDeviceBean;
import com.pelvelin.smarthome.HHDeviceChangeIconActivity;
import com.pelvelin.smarthome.fragments.HHDevDetailFloorLamp2Fragment;
import com.pelvelin.smarthome.fragments.HHDevDetailFloorLampFragment;
import com.pelvelin.smarthome.fragments.HHDevDetailHumidifier023Fragment;
import com.pelvelin.smarthome.fragments.HHDevDetailHumidifierFragment;
import com.pelvelin.smarthome.fragments.HHDevDetailPlugFragment;
import com.pelvelin.smarthome.fragments.HHDeviceDetailOLDFragment;
import com.pelvelin.smarthome.fragments.HHScheduleListFragment;
import com.pelvelin.smarthome.fragments.HHShareCreateFragment;
import com.pelvelin.smarthome.fragments.HHShareDeviceFragment;
import com.pelvelin.smarthome.fragments.IrController.cache.IrDeviceManager;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSeekBar;

/** The home list, the detail screens of each device type and the device menu (rename, icon, delete, notifications, sharing). */
public class DevicesTest extends AppTest {
    /**
     * These are the DSNs that deviceWithDSN looks devices up by. Tests use a few other DSNs inline
     * for the offline and second dry devices.
     */
    private static final String PLUG = "AC000W000100001";
    private static final String LAMP = "AC000W000100002";
    private static final String FLOORLAMP = "AC000W000100003";
    private static final String FLOORLAMP2 = "AC000W000100005";
    private static final String HUMIDIFIER = "AC000W000100006";
    private static final String HUMIDIFIER023 = "AC000W000100007";
    private static final String IRHUB = "AC000W000100008";
    private static final String SPARE_PLUG = "AC000W000100011";
    private static final String DRY_HUMIDIFIER = "AC000W000100012";

    // ---------------------------------------------------------------- helpers

    private static AylaDevice device(String dsn) {
        // deviceWithDSN gives null once a device has been removed, and the delete and share tests
        // check this with assertNull.
        return AMAPCore.sharedInstance().getDeviceManager().deviceWithDSN(dsn);
    }

    private static Object value(String dsn, String property) {
        // The value comes back as an Object, and assertEquals(1, value(...)) compares it as a
        // boxed Integer. If the DSN has no device, this line throws a NullPointerException.
        return device(dsn).getProperty(property).getValue();
    }

    /** The home list's card of the device with this name, scrolled into view. */
    private View card(String name) {
        RecyclerView list = (RecyclerView) view("recycler_view");
        DeviceListAdapter adapter = (DeviceListAdapter) list.getAdapter();
        // The match is against the adapter item's name rather than the shown text, and the first
        // item with that name wins.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (name.equals(adapter.getItem(i).getName())) {
                // scrollToPosition only records the request. The explicit measure and layout at
                // 1080 by 1800 px make the RecyclerView bind the row, and without them
                // findViewHolderForAdapterPosition would give null.
                list.scrollToPosition(i);
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 1800);
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                assertNotNull("no card " + name, holder);
                return holder.itemView;
            }
        }
        // This failure is thrown when no item has the name, which is different from the
        // null-holder case where the row exists but was not laid out.
        throw new AssertionError("no device " + name + " in the list");
    }

    /** Taps the device's card on the home list and returns the screen it opens. */
    private Fragment open(String name) {
        card(name).performClick();
        // settle() runs the fragment transaction that the click posted, so top() already sees the
        // new screen.
        settle();
        return top();
    }

    private Fragment top() {
        // The result is null when nothing sits in content_frame, and callers that use instanceof
        // then simply see false.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void back() {
        // This goes through the activity's own back handling, as the back key would.
        activity.onBackPressed();
        settle();
    }

    private void seek(String name, int progress) {
        SeekBar bar = (SeekBar) view(name);
        // setProgress alone does not call onStopTrackingTouch, so the listener is called by hand
        // afterwards, as if a finger had lifted off the bar.
        bar.setProgress(progress);
        ShadowSeekBar shadow = shadowOf(bar);
        shadow.getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        settle();
    }

    private static AlertDialog dialog() {
        // The dialog returned is the latest one shown in the test, and the cast fails if that
        // dialog is not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void dialogButton(int which) {
        // which is one of the DialogInterface button constants, for example BUTTON_POSITIVE.
        dialog().getButton(which).performClick();
        settle();
    }

    // ---------------------------------------------------------------- home list

    @Test
    public void homeListShowsDevicesAndTheirPowerButtonsToggleThem() {
        signInDemo();
        View plug = card("Living Room Plug");
        assertNotNull(((android.widget.ImageView) plug.findViewById(R.id.device_deviceicon)).getDrawable());
        assertEquals(string(R.string.DS_text_LAN), ((TextView) plug.findViewById(R.id.device_stateTv)).getText().toString());
        Object before = value(PLUG, "switch1");
        plug.findViewById(R.id.power_button).performClick();
        settle();
        // The expected value is the toggle of before: 0 gives 1, and any other value gives 0.
        assertEquals(Integer.valueOf(0).equals(before) ? 1 : 0, value(PLUG, "switch1"));

        View offline = card("Porch Plug");
        assertEquals(View.GONE, offline.findViewById(R.id.power_button).getVisibility());
        assertEquals(string(R.string.DS_text_offline), ((TextView) offline.findViewById(R.id.device_stateTv)).getText().toString());

        // Both out-of-water humidifiers refuse the power button with a toast and keep switch at 0.
        card("Study Humidifier").findViewById(R.id.power_button).performClick();
        settle();
        assertEquals(string(R.string.deviceDetail_text_humiWaterless), toast());
        assertEquals(0, value(DRY_HUMIDIFIER, "switch"));
        card("Playroom Humidifier").findViewById(R.id.power_button).performClick();
        settle();
        assertEquals(string(R.string.deviceDetail_text_humiWaterless), toast());
        assertEquals(0, value("AC000W000100013", "switch"));
    }

    @Test
    public void cardOpensDetailScreenAndItsTimers() {
        signInDemo();
        assertTrue(open("Living Room Plug") instanceof HHDevDetailPlugFragment);
        menu("action_schedule");
        assertTrue(top() instanceof HHScheduleListFragment);
    }

    @Test
    public void listLoadFetchesIconsAndIrSubDevicesFromBackend() throws Exception {
        signInDemo();
        // The nanoTime suffix makes the hub name unique, so an entry left from an earlier run
        // cannot satisfy the check at the end.
        final String hubName = "Den TV " + System.nanoTime();
        // An 8 by 8 PNG is written to a temporary file so that it can be uploaded as the lamp's
        // icon.
        File png = File.createTempFile("icon", ".png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // subscribe() starts the request, and settle() lets the registration finish before the
        // icon is uploaded for that DSN.
        HHApiClient.getInstance().registerIotDevice(new IotDeviceBean(LAMP, "hh-lamp", "1.2.0", DEMO_EMAIL, "15", null))
                .subscribe();
        settle();
        HHApiClient.getInstance().uploadIotDeviceIcon(LAMP, png.getPath()).subscribe();
        IrDeviceBean tv = new IrDeviceBean();
        tv.setSubdevice_name(hubName);
        tv.setSubdevice_typeID(2);
        HHApiClient.getInstance().registerIrDevice(IRHUB, tv).subscribe();
        settle();
        // The local copies, the hub's IR sub-device cache and the saved icon file, are cleared so
        // that only a reload from the backend can bring them back.
        IrDeviceManager.sharedInstance().deleteAllIrDevice(IRHUB);
        File icon = new File(OEMInfo.getDeviceImagePath() + LAMP);
        icon.delete();

        // The list loads again when the user comes back to it
        click("start_tab_me");
        click("start_tab_devices");
        // The icon file is expected again at getDeviceImagePath() followed by the DSN.
        assertTrue(icon.exists());
        boolean found = false;
        for (IrDeviceBean b : IrDeviceManager.sharedInstance().irDevicesForDsn(IRHUB)) {
            // |= keeps found true once any entry has matched.
            found |= hubName.equals(b.getSubdevice_name());
        }
        assertTrue(found);
    }

    // ---------------------------------------------------------------- device control

    @Test
    public void plugSwitchesAndOfflinePlugRefuses() {
        signInDemo();
        open("Living Room Plug");
        Object before = value(PLUG, "switch1");
        click("switch_iv");
        int now = (Integer) value(PLUG, "switch1");
        assertEquals(Integer.valueOf(0).equals(before) ? 1 : 0, now);
        // The label names the next action: deviceDetail_text_close when switch1 is 1, and
        // deviceDetail_text_open otherwise.
        assertEquals(string(now == 1 ? R.string.deviceDetail_text_close : R.string.deviceDetail_text_open),
                ((TextView) view("switch_tv")).getText().toString());
        back();

        open("Porch Plug");
        click("switch_iv");
        // An offline plug shows a toast and its switch1 stays 0.
        assertEquals(string(R.string.deviceDetail_MSG_deviceIsOffline), toast());
        assertEquals(0, value("AC000W000100010", "switch1"));
    }

    @Test
    public void floorLampSetsBrightnessColourAndAutoOffTimer() {
        signInDemo();
        assertTrue(open("Floor Lamp") instanceof HHDevDetailFloorLampFragment);
        // Progress 29 becomes brightness 30 and the text "30%", which is progress plus one, and
        // the brightness change also leaves switch1 at 1.
        seek("dcd_brightness_seekbar", 29);
        assertEquals(30, value(FLOORLAMP, "brightness"));
        assertEquals(1, value(FLOORLAMP, "switch1"));
        assertEquals("30%", ((TextView) view("dcd_brightness_precenttv")).getText().toString());
        // The colour bar is tested only when this layout shows it.
        if (find("dcd_chooseTheColor_seekbar") != null) {
            Object rgb = value(FLOORLAMP, "RGB");
            seek("dcd_chooseTheColor_seekbar", 120);
            assertFalse(rgb.equals(value(FLOORLAMP, "RGB")));
            // The bar's end, hue 360, is red like hue 0
            seek("dcd_chooseTheColor_seekbar", 360);
            // 16711680 is 0xFF0000, pure red.
            assertEquals("16711680", String.valueOf(value(FLOORLAMP, "RGB")));
        }
        click("dcd_timer_switch");
        // Turning the timer on sets a positive timer value, and turning it off sets 0.
        assertTrue((Integer) value(FLOORLAMP, "timer") > 0);
        click("dcd_timer_switch");
        assertEquals(0, value(FLOORLAMP, "timer"));
    }

    @Test
    public void floorLamp2SetsColourTemperatureAndWorkMode() {
        signInDemo();
        assertTrue(open("Bedroom Lamp") instanceof HHDevDetailFloorLamp2Fragment);
        seek("dcd_colortemperature_seekbar", 10);
        int cct = (Integer) value(FLOORLAMP2, "CCT");
        // Only the range of the CCT value is checked, not its exact value for progress 10.
        assertTrue(cct >= 2800 && cct <= 5500);
        // The focus mode writes workmode 3, and the reading mode writes 1.
        click("dcd_workmode_focustv");
        assertEquals(3, value(FLOORLAMP2, "workmode"));
        click("dcd_workmode_readingtv");
        assertEquals(1, value(FLOORLAMP2, "workmode"));
    }

    @Test
    public void humidifierSetsMistHumidistatAndModeUnlessOutOfWater() {
        signInDemo();
        assertTrue(open("Bedroom Humidifier") instanceof HHDevDetailHumidifierFragment);
        // The big mist button writes 3, the small one writes 1, and the humidistat switch only has
        // to change humi.
        click("mist_bigiv");
        assertEquals(3, value(HUMIDIFIER, "mist"));
        click("mist_smalliv");
        assertEquals(1, value(HUMIDIFIER, "mist"));
        Object humi = value(HUMIDIFIER, "humi");
        click("dcd_humidifier_switch");
        assertFalse(humi.equals(value(HUMIDIFIER, "humi")));
        click("dcd_workmode_nightlighttv");
        assertEquals(1, value(HUMIDIFIER, "workmode"));
        click("dcd_workmode_normaltv");
        assertEquals(0, value(HUMIDIFIER, "workmode"));
        back();

        open("Study Humidifier");
        // The dry unit refuses the mist change with a toast and keeps mist at 1.
        click("mist_bigiv");
        assertEquals(string(R.string.deviceDetail_text_humiWaterless), toast());
        assertEquals(1, value(DRY_HUMIDIFIER, "mist"));
    }

    @Test
    public void humidifier023SetsMistAndTimer() {
        signInDemo();
        assertTrue(open("Nursery Humidifier") instanceof HHDevDetailHumidifier023Fragment);
        // The middle mist button writes 2, and the timer switch on this model writes a timer of 2.
        click("mist_middleiv");
        assertEquals(2, value(HUMIDIFIER023, "mist"));
        click("dcd_timer_switch");
        assertEquals(2, value(HUMIDIFIER023, "timer"));
    }

    @Test
    public void lampOldScreenSwitchesAndSetsBrightnessAndRefusesOffline() {
        signInDemo();
        assertTrue(open("Desk Lamp") instanceof HHDeviceDetailOLDFragment);
        Object before = value(LAMP, "switch1");
        click("dcd_action_btn");
        // XOR with 1 flips 0 and 1, which needs switch1 to be an Integer.
        assertEquals(((Integer) before) ^ 1, value(LAMP, "switch1"));
        seek("dcd_brightness_seekbar", 54);
        assertEquals(55, value(LAMP, "brightness"));
        back();

        open("Porch Lamp");
        // The offline lamp refuses the change with a toast and keeps brightness at 40.
        seek("dcd_brightness_seekbar", 10);
        assertEquals(string(R.string.deviceDetail_MSG_deviceIsOffline), toast());
        assertEquals(40, value("AC000W000100009", "brightness"));
    }

    // ---------------------------------------------------------------- device settings

    private void rename(String name) {
        menu("action_rename");
        // The rename dialog's field is found by searching the dialog window's decor view for its
        // first EditText.
        EditText field = findEditText(dialog().getWindow().getDecorView());
        field.setText(name);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * The search is depth-first and returns the first EditText found, or null when there is none.
     */
    private static EditText findEditText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = findEditText(g.getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    @Test
    public void renameChecksTheNameAndShowsTheNewOne() {
        signInDemo();
        open("Reading Lamp");
        // "Desk Lamp" is already another device's name. "Lamp #1" is refused with the name-tips
        // toast.
        rename("Desk Lamp");
        assertEquals(string(R.string.scenes_text_deviceNameExists), toast());
        rename("Lamp #1");
        assertEquals(string(R.string.deviceDetail_MSG_deviceNameTips), toast());
        rename("Window Lamp");
        // An accepted name updates both the device's friendly name and the action bar title.
        assertEquals("Window Lamp", device("AC000W000100004").getFriendlyName());
        assertEquals("Window Lamp", activity.getSupportActionBar().getTitle().toString());
        back();
        assertNotNull(card("Window Lamp"));
        open("Window Lamp");
        // This restores the name the test started with.
        rename("Reading Lamp");
        assertEquals("Reading Lamp", device("AC000W000100004").getFriendlyName());
    }

    @Test
    public void changeIconSavesTheChosenIcon() {
        signInDemo();
        open("Bedroom Lamp");
        menu("action_setimage");
        // The menu only starts HHDeviceChangeIconActivity by intent, so the test builds that
        // activity itself from the recorded intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HHDeviceChangeIconActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<HHDeviceChangeIconActivity> controller =
                Robolectric.buildActivity(HHDeviceChangeIconActivity.class, started).setup();
        settle();
        HHDeviceChangeIconActivity iconActivity = controller.get();
        File icon = new File(OEMInfo.getDeviceImagePath() + FLOORLAMP2);
        // The icon file is deleted first, so that icon.exists() afterwards proves this save wrote
        // it.
        icon.delete();
        // Pressing next with no icon chosen gives the select-icon toast.
        iconActivity.findViewById(R.id.setImage_nextBtn).performClick();
        settle();
        assertEquals(string(R.string.deviceDetail_MSG_selectIcon), toast());
        GridView grid = (GridView) iconActivity.findViewById(R.id.setImage_imagegv);
        // This picks grid item 1 and needs at least two children to be laid out.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getAdapter().getItemId(1));
        iconActivity.findViewById(R.id.setImage_nextBtn).performClick();
        settle();
        assertTrue(icon.exists());
        assertTrue(iconActivity.isFinishing());
    }

    @Test
    public void deleteUnregistersTheDevice() {
        signInDemo();
        open("Spare Plug");
        menu("action_unregister_device");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(string(R.string.deviceDetail_MSG_unregisterSuccess), toast());
        assertNull(device(SPARE_PLUG));
    }

    @Test
    public void notificationsOpenFromTheMenu() {
        signInDemo();
        open("Living Room Plug");
        menu("dev_action_notifications");
        assertTrue(top() instanceof NotificationsTabFragment);
    }

    // ---------------------------------------------------------------- sharing

    @Test
    public void shareByEmailListRemoveAndRecipientRemovesIt() {
        // The unique address keeps the sign-up from hitting an address that is already registered.
        final String friend = "friend" + System.nanoTime() + "@sunhome.test";
        AylaUser user = new AylaUser();
        user.setEmail(friend);
        user.setPassword("Friend1234");
        // The sign-up result is ignored, and the error listener is null. settle() lets the sign-up
        // finish before the demo user signs in.
        MiteNia.sharedInstance().getLoginManager().signUp(user, null, new Response.Listener<AylaUser>() {
            @Override
            public void onResponse(AylaUser response) {
            }
        }, null);
        settle();
        signInDemo();
        open("Floor Lamp");
        menu("app_action_share");
        assertTrue(top() instanceof HHShareDeviceFragment);
        click("add_button");
        assertTrue(top() instanceof HHShareCreateFragment);
        // An address that is not valid gives a toast and keeps the create screen open.
        type("app_share_email", "not-an-email");
        click("app_share_create");
        assertEquals(string(R.string.signUp_text_emailIncorrect), toast());
        type("app_share_email", friend);
        click("app_share_create");
        assertTrue(top() instanceof HHShareDeviceFragment);
        assertNotNull(findText(friend));

        // a long press removes the share
        ListView shares = (ListView) view("listview_devices_i_share");
        // The long-click listener is called directly for row 0, with position 0 and id 0.
        shares.getOnItemLongClickListener().onItemLongClick(shares, shares.getChildAt(0), 0, 0);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertNull(findText(friend));

        // Share again, then the recipient removes it
        click("add_button");
        type("app_share_email", friend);
        click("app_share_create");
        // Two back presses leave the share screens, and then the test logs out from the Me tab and
        // signs in as the recipient.
        back();
        back();
        click("start_tab_me");
        click("btnLogOut");
        signIn(friend, "Friend1234");
        // The shared lamp appears for the recipient, and deleting it from that side gives the
        // share-removed toast and removes the device.
        assertNotNull(device(FLOORLAMP));
        open("Floor Lamp");
        menu("action_unregister_device");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(string(R.string.share_MSG_removed), toast());
        assertNull(device(FLOORLAMP));
    }
}
