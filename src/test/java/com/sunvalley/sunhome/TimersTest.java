/*
 * Drives the timer screens of three devices, selected by their DSN constants, and checks both what
 * the screens show and what the device's schedules hold. Each cloud read (`usedSlots`, `action`,
 * `timeZone`) passes callbacks and then runs `settle`, so the callbacks land before the assertions
 * that follow. `pickDateTime` and `setTime` fill the picker dialogs. `addIrLight` posts IR key
 * data and registers a hub sub-device directly through the API client, so the app sees it only
 * when it loads the list again. Tests pick names from `System.nanoTime` so repeated runs against
 * the same backend do not clash.
 */
package com.sunvalley.sunhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;
import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.aylasdk.AylaDevice;
import com.mitenia.aylasdk.AylaSchedule;
import com.mitenia.aylasdk.AylaScheduleAction;
import com.pelvelin.http.HHApiClient;
import com.pelvelin.http.bean.IrDataBean;
import com.pelvelin.http.bean.IrDeviceBean;
import com.pelvelin.smarthome.fragments.IrController.cache.IrDeviceManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Timers: the list, adding the three kinds, editing, switching and deleting, IR timers and the device time zone. */
public class TimersTest extends AppTest {
    /**
     * DSN strings handed to `deviceWithDSN`. They match the devices the tests open by their shown
     * names: plug, lamp and IR hub.
     */
    private static final String PLUG = "AC000W000100001";
    private static final String LAMP = "AC000W000100002";
    private static final String HUB = "AC000W000100008";

    /** On the Lamp's detail screen: a one-time timer is refused in the past, made, edited, switched off and deleted. */
    @Test
    public void oneTimeTimerIsMadeEditedSwitchedAndDeleted() {
        signInDemo();
        clickText("Desk Lamp");
        menu("action_schedule");
        // The Lamp starts with no timers.
        assertTrue(texts().contains(string(R.string.la_noSchedule)));

        click("oneTimerBtn");
        click("al_addbtn");
        // Adding before a time is picked is refused with the past-time message.
        assertEquals(string(R.string.schedule_MSG_settingPassTime), toast());

        // the last evening of the year: the picker's limit, and no summer time on either clock
        Calendar when = Calendar.getInstance();
        when.set(when.get(Calendar.YEAR), Calendar.DECEMBER, 31, 23, 0, 0);
        when.set(Calendar.MILLISECOND, 0);
        pickDateTime(when);
        // The action icon switches the timer's action; the brightness row then shows.
        click("al_toprl_actioniv");
        assertTrue(view("dcd_brightness_rl").isShown());
        click("al_addbtn");

        List<String> shown = texts();
        assertTrue(shown.toString(), shown.contains("23:00:00"));
        assertTrue(shown.contains(new SimpleDateFormat("MM-dd", Locale.US).format(when.getTime())));
        assertTrue(shown.contains(string(R.string.schedule_text_actionON)));
        AylaSchedule saved = usedSlots(LAMP).get(0);
        // kept as the device's clock shows it (the app shifts by the zones' offsets at that instant)
        long shift = TimeZone.getTimeZone(timeZone(LAMP)).getOffset(when.getTimeInMillis())
                - TimeZone.getDefault().getOffset(when.getTimeInMillis());
        // Worked case: with the device in Europe/Paris (+1 h on 31 December) and the default zone
        // UTC, shift is 3,600,000 ms. The expected value is then 1 January 00:00:00 of the next
        // year, not 31 December 23:00:00.
        String deviceClock = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new java.util.Date(when.getTimeInMillis() + shift));
        // A one-time timer keeps its moment as end date plus end time of day.
        assertEquals(deviceClock, saved.getEndDate() + " " + saved.getEndTimeEachDay());
        assertTrue(saved.isActive());
        // Action values compare as strings: "1" for on and "50" for brightness.
        assertEquals("1", action(saved, "switch1").getValue());
        assertEquals("50", action(saved, "brightness").getValue());

        // The edit button reopens the form; one more tap on the action icon turns the saved action
        // to off ("0").
        view("edit").performClick();
        settle();
        click("al_toprl_actioniv");
        click("al_addbtn");
        assertEquals(string(R.string.schedule_MSG_updated), toast());
        assertTrue(texts().contains(string(R.string.schedule_text_actionOFF)));
        assertEquals("0", action(usedSlots(LAMP).get(0), "switch1").getValue());

        // The row's switch clears its selection and makes the cloud schedule inactive.
        click("ias_actionexcebtn");
        assertFalse(view("ias_actionexcebtn").isSelected());
        assertFalse(usedSlots(LAMP).get(0).isActive());

        view("delete").performClick();
        settle();
        assertTrue(texts().contains(string(R.string.la_noSchedule)));
        // Deleting frees the slot, so no schedule is left with an end time.
        assertTrue(usedSlots(LAMP).isEmpty());
    }

    /** On the Plug's detail screen: delay and repeating timers with their mistakes, and the limit of six. */
    @Test
    public void delayAndRepeatingTimersAndTheLimit() {
        signInDemo();
        clickText("Living Room Plug");
        menu("action_schedule");

        // the tips panel shows until its box is ticked
        activity.getSharedPreferences("SELECTCONTENT", 0).edit().putBoolean("DELAY", false).commit();
        click("delayTimerBtn");
        assertNull(find("aad_timetp"));
        click("adt_showcbx");
        click("adt_addbtn");
        assertTrue(activity.getSharedPreferences("SELECTCONTENT", 0).getBoolean("DELAY", false));

        // A delay of 0 h 0 min is refused with the delay message even with aad_set filled.
        setTime("aad_timetp", 0, 0);
        type("aad_set", "30");
        click("al_addbtn");
        assertEquals(string(R.string.schedule_MGS_delayAlarm), toast());
        setTime("aad_timetp", 0, 5);
        click("al_addbtn");
        // The 0:05 pick is saved under the display name "DelayTimer-5".
        assertEquals("DelayTimer-5", usedSlots(PLUG).get(0).getDisplayName());
        assertTrue(texts().contains(string(R.string.schedule_text_delayTimer)));

        menu("action_add_cycleTimer");
        setTime("aac_selecttp", 21, 15);
        click("al_addbtn");
        // A repeating timer with no weekday is refused.
        assertEquals(string(R.string.schedule_text_chooseWeek), toast());
        click("aac_sdmontv");
        click("aac_sdwentv");
        click("al_addbtn");
        List<String> shown = texts();
        assertTrue(shown.toString(), shown.contains("21:15"));
        // The chosen days show in parentheses, separated by spaces, Monday before Wednesday.
        assertTrue(shown.contains("(" + string(R.string.schedule_text_mon) + " " + string(R.string.schedule_text_wed) + ")"));
        assertEquals(2, usedSlots(PLUG).size());

        // Adds timers 3 to 6, and each raises the used count by one. The seventh attempt is
        // refused at the menu with the over-number toast, and no picker opens.
        for (int i = 3; i <= 6; i++) {
            menu("action_add_delayTimer");
            setTime("aad_timetp", 1, i);
            click("al_addbtn");
            assertEquals(i, usedSlots(PLUG).size());
        }
        menu("action_add_delayTimer");
        assertEquals(string(R.string.schedule_text_overNumb), toast());
        assertNull(find("aad_timetp"));
    }

    /** An IR light's timer, and the clean-up after deleting the sub-device: the timer sends its pulse to the hub slot. */
    @Test
    public void irLightTimerAndItsCleanUp() {
        signInDemo();
        // A unique name keeps runs apart on a shared backend.
        IrDeviceBean light = addIrLight("Porch Light " + System.nanoTime());
        clickText("IR Remote Hub");
        menu("action_schedule");
        menu("action_add_oneTimer");
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DATE, 1);
        pickDateTime(when);
        click("al_addbtn");
        // A hub timer without a chosen sub-device is refused.
        assertEquals(string(R.string.ir_text_selectDevice), toast());

        click("as_rSelectDeviceBtn");
        // A sub-device added elsewhere shows after a refresh
        IrDeviceBean hall = new IrDeviceBean();
        hall.setSubdevice_name("Hall Light " + System.nanoTime());
        hall.setIrdata_id(light.getIrdata_id());
        hall.setDevice_id(HUB);
        hall.setSubdevice_typeID(10);
        HHApiClient.getInstance().registerIrDevice(HUB, hall).subscribe(b -> { }, Throwable::printStackTrace);
        settle();
        assertNull(findText(hall.getSubdevice_name()));
        ((Toolbar) view("toolbar")).getMenu().performIdentifierAction(R.id.action_refresh, 0);
        settle();
        assertNotNull(findText(hall.getSubdevice_name()));
        clickListItem("scs_list", light.getSubdevice_name());
        assertEquals(light.getSubdevice_name(), ((android.widget.TextView) view("as_irSubDeviceTv")).getText().toString());
        click("al_toprl_actioniv");
        click("al_addbtn");

        AylaSchedule saved = usedSlots(HUB).get(0);
        // The schedule name carries the slot number after its first three characters.
        int slot = Integer.parseInt(saved.getName().substring(3));
        // The display name holds '@'-separated fields. Fields 1 to 6 are type 10, the sub-device
        // id, the IR data id, the name, "00", and 288, which is the code of the power_on key
        // posted in `addIrLight`.
        String[] name = saved.getDisplayName().split("@");
        assertEquals(Arrays.asList("10", light.getSubdevice_id(), "" + light.getIrdata_id(), light.getSubdevice_name(), "00", "288"),
                Arrays.asList(name).subList(1, 7));
        // The sch_ind action points at the same slot.
        assertEquals("" + slot, action(saved, "sch_ind").getValue());
        String command = String.valueOf(device(HUB).getProperty("sch_cmd").getValue());
        // sch_cmd is the slot number followed by hex gzip data, which starts with the gzip magic
        // bytes 1f 8b.
        assertTrue(command, command.startsWith(slot + "1f8b"));
        // Drops the slot's digits, then unpacks the rest to find the power_on data "0101AA".
        assertTrue(gunzipHex(command.substring(("" + slot).length())).contains("0101AA"));
        assertTrue(texts().contains(light.getSubdevice_name()));

        activity.getSupportFragmentManager().popBackStackImmediate();
        settle();
        View row = findText(light.getSubdevice_name());
        // Climbs from the name's text view to the first long-clickable ancestor, the row that
        // takes the long press.
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        settle();
        // Confirms the unregister dialog.
        clickText(string(R.string.App_BTN_OK));
        assertEquals(string(R.string.deviceDetail_MSG_unregisterSuccess), toast());
        // Allows up to five more `settle` rounds while the hub still has the timer, because the
        // clean-up may finish after the success toast.
        for (int i = 0; i < 5 && !usedSlots(HUB).isEmpty(); i++) {
            settle();
        }
        assertTrue(usedSlots(HUB).isEmpty());
    }

    /** The Lamp's time zone is chosen from the list and saved in the cloud. */
    @Test
    public void deviceTimeZoneIsChanged() {
        signInDemo();
        clickText("Desk Lamp");
        menu("action_timezone");
        // The index into `getAvailableIDs` is used as the list position, so the test relies on the
        // dialog's rows following that order.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView zones = dialog.getListView();
        String[] ids = TimeZone.getAvailableIDs();
        // Always picks a zone other than the current one, so the saved change is visible.
        String target = timeZone(LAMP).equals("Europe/Paris") ? "Asia/Tokyo" : "Europe/Paris";
        zones.setItemChecked(Arrays.asList(ids).indexOf(target), true);
        clickText(string(R.string.App_BTN_OK));
        assertEquals(string(R.string.deviceDetail_MSG_timezoneUpdateSuccess), toast());
        assertEquals(target, timeZone(LAMP));
    }

    // ------------------------------------------------------------------ helpers

    private void pickDateTime(Calendar when) {
        click("aone_selectedtimetv");
        ((DatePicker) view("app_datepicker")).updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        setTime("app_timepicker", when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        // The dialog's OK button applies both pickers.
        clickText(string(R.string.App_BTN_OK));
    }

    private void setTime(String picker, int hour, int minute) {
        TimePicker p = (TimePicker) view(picker);
        p.setHour(hour);
        p.setMinute(minute);
    }

    private void clickListItem(String list, String text) {
        ListView lv = (ListView) view(list);
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            if (findTextIn(row, text)) {
                // `getChildAt` counts only the rows on screen, so the first visible position is
                // added. For example, child 2 with first visible 4 is adapter position 6.
                int pos = lv.getFirstVisiblePosition() + i;
                lv.performItemClick(row, pos, lv.getItemIdAtPosition(pos));
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Depth-first search for an exact text match anywhere under the row.
     */
    private static boolean findTextIn(View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (findTextIn(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String gunzipHex(String hex) {
        // Two hex digits make one byte; for example "1f8b" gives 0x1f and 0x8b (-117 as a signed
        // byte). An odd last digit is ignored.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        try (java.util.zip.GZIPInputStream in = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(bytes))) {
            return new String(in.readAllBytes(), "UTF-8");
        } catch (java.io.IOException e) {
            // Data that is not valid gzip fails the test instead of returning text.
            throw new AssertionError(e);
        }
    }

    private static AylaDevice device(String dsn) {
        return AMAPCore.sharedInstance().getDeviceManager().deviceWithDSN(dsn);
    }

    /** The device's slots that hold a timer, as the cloud has them. */
    private static List<AylaSchedule> usedSlots(String dsn) {
        // One-element arrays let the callbacks write results that the method reads after `settle`.
        final List<AylaSchedule> out = new ArrayList<>();
        final boolean[] done = {false};
        device(dsn).fetchSchedules(schedules -> {
            for (AylaSchedule s : schedules) {
                // Only a slot with a non-empty end time counts as used; empty or null means the
                // slot is free.
                if (s.getEndTimeEachDay() != null && !s.getEndTimeEachDay().isEmpty()) {
                    out.add(s);
                }
            }
            done[0] = true;
        }, error -> done[0] = true);
        settle();
        // Fails when neither callback arrived during `settle`.
        assertTrue(done[0]);
        return out;
    }

    private static AylaScheduleAction action(AylaSchedule schedule, String property) {
        final AylaScheduleAction[][] got = {null};
        // An error leaves `got` null, so the `assertNotNull` below fails.
        schedule.fetchActions(actions -> got[0] = actions, error -> { });
        settle();
        assertNotNull(got[0]);
        for (AylaScheduleAction a : got[0]) {
            if (property.equals(a.getName())) {
                return a;
            }
        }
        throw new AssertionError("no action on " + property);
    }

    private static String timeZone(String dsn) {
        final String[] tz = {null};
        // On error the result stays null and is returned as such.
        device(dsn).fetchTimeZone(z -> tz[0] = z.tzId, error -> { });
        settle();
        return tz[0];
    }

    /** A light sub-device of the hub with power keys, posted to the backend as the IR screens do. */
    private IrDeviceBean addIrLight(String name) {
        // Derived from `System.nanoTime`, so each run posts its key data under a different id.
        int irdataId = (int) (System.nanoTime() % 100000) + 1000;
        // Key 288 (power_on, "0101AA") is the one the hub timer later sends.
        List<IrDataBean.Key> keys = Arrays.asList(
                new IrDataBean.Key(288, "power_on", 1, "Power on", "0101AA"),
                new IrDataBean.Key(5912, "power_off", 1, "Power off", "0101BB"));
        HHApiClient.getInstance().uploadIrData(new IrDataBean(irdataId, keys, 38000, 10, "", "", 1))
                .subscribe(r -> { }, Throwable::printStackTrace);
        settle();
        IrDeviceBean bean = new IrDeviceBean();
        bean.setSubdevice_name(name);
        bean.setIrdata_id(irdataId);
        bean.setDevice_id(HUB);
        bean.setSubdevice_typeID(10);
        final IrDeviceBean[] made = {null};
        HHApiClient.getInstance().registerIrDevice(HUB, bean).subscribe(b -> made[0] = b, Throwable::printStackTrace);
        settle();
        assertNotNull(made[0]);
        // The new sub-device is added to the manager's list only when a list for the hub already
        // exists.
        if (IrDeviceManager.sharedInstance().irDevicesForDsn(HUB) != null) {
            IrDeviceManager.sharedInstance().addIrDevice(HUB, made[0]);
        }
        return made[0];
    }
}
