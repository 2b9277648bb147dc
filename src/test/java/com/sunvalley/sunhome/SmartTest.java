/*
 * Tests the Smart tab through the UI: default scenes, scene name checks, running a scene with one
 * device offline, editing, deleting, a renamed device seen in its scene, and automations with a
 * sunrise/sunset condition and device actions. Scene and automation names get a time-based suffix
 * from unique(), so data left on the demo account by earlier runs does not clash with new names.
 * Shared state that a test changes (a device's online flag, a product name, the scene index datum)
 * is put back before the test ends, in finally blocks where an assertion could fail first.
 * Automation tests set location on or off before opening the tab, because the automation screen
 * reacts to the providers' state.
 */
package com.sunvalley.sunhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.aylasdk.AylaDatum;
import com.mitenia.aylasdk.AylaDevice;
import com.mitenia.aylasdk.AylaSessionManager;
import com.pelvelin.smarthome.HHConditionsActivity;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The Smart tab: scenes (run, create, edit, delete, names, defaults) and automations (list, switch, edit, create). */
public class SmartTest extends AppTest {
    /**
     * DSNs of demo devices; value() reads their "switch1" property, and the Desk Lamp is looked up
     * to take it offline.
     */
    private static final String PLUG = "AC000W000100001";
    private static final String DESK_LAMP = "AC000W000100002";
    private static final String FLOOR_LAMP = "AC000W000100003";

    // ---------------------------------------------------------------- scenes

    @Test
    public void defaultScenesAfterFirstSignIn() {
        // The four default scenes must be listed right after sign-in.
        openSmart();
        for (int id : new int[]{R.string.scenes_text_goHomeSence, R.string.scenes_text_sleepSence,
                R.string.scenes_text_getupSence, R.string.scenes_text_goOutSence}) {
            assertNotNull(string(id), findText(string(id)));
        }
        // A default scene has no devices yet
        clickText(string(R.string.scenes_text_sleepSence));
        assertEquals(string(R.string.scenes_text_sceneNoDevice), toast());
    }

    @Test
    public void createSceneChecksItsName() {
        openSmart();
        // The checks run in the app's order: no name, a blank name (refused inside the dialog),
        // '#', no icon, the "all devices" label, an existing device name, then an existing scene
        // name. Each toast only appears once the earlier checks pass.
        click("add_button");
        clickText(string(R.string.menu_text_scenes));
        menu("action_save");
        assertEquals(string(R.string.scenes_text_enterSceneName), toast());
        enterSceneName("  ");
        assertEquals(string(R.string.scenes_text_cannotBeEmpty), toast());
        enterSceneName("Movie#night");
        menu("action_save");
        assertEquals(string(R.string.scenes_text_scenesNameTips), toast());
        enterSceneName("Movie night");
        menu("action_save");
        assertEquals(string(R.string.scenes_text_enterSceneImage), toast());
        pickIcon();
        enterSceneName(string(R.string.all_devices));
        menu("action_save");
        assertEquals(string(R.string.scenes_text_invalidSceneName), toast());
        enterSceneName("Desk Lamp");
        menu("action_save");
        assertEquals(string(R.string.scenes_text_deviceNameExists), toast());
        enterSceneName(string(R.string.scenes_text_sleepSence));
        menu("action_save");
        assertEquals(string(R.string.scenes_text_sceneNameExists), toast());

        String name = unique("Movie");
        enterSceneName(name);
        addDevices("Living Room Plug");
        menu("action_save");
        // After a valid save the editor closes, so its name row is gone and the list shows the
        // scene.
        assertNotNull("scene listed", findText(name));
        assertNull(find("asceneadd_snamerl"));
    }

    @Test
    public void runSceneSwitchesDevicesAndNamesSkippedOnes() {
        openSmart();
        // Read before the scene is built, because the final check expects the flipped value: a
        // plug at 1 must end at 0, and a plug at 0 must end at 1.
        int plug = value(PLUG);
        String name = unique("Evening");
        createScene(name, "Living Room Plug", "Desk Lamp");
        // Desk Lamp stays off in the scene, the plug gets the other state than it has now
        if (plug == 0) {
            toggleAction("Living Room Plug");
        }
        menu("action_save");

        AylaDevice lamp = AMAPCore.sharedInstance().getDeviceManager().deviceWithDSN(DESK_LAMP);
        // Marked offline by reflection so its action fails and shows with the failure suffix;
        // restored in finally even if an assertion fails.
        setOnline(lamp, false);
        try {
            // Tapped without running the looper on: the failure text shows for a second only
            View card = findText(name);
            // Climbs from the scene's name text to the clickable card.
            while (!card.isClickable()) {
                card = (View) card.getParent();
            }
            card.performClick();
            final TextView result = (TextView) view("ascene_excetv");
            // Polls in small steps so the short-lived result text is caught before it clears.
            waitFor(() -> result.getText().length() > 0);
            assertTrue(result.getText().toString(), result.getText().toString().contains("Desk Lamp  "
                    + string(R.string.schedule_text_actionOFF) + "  --" + string(R.string.scenes_MSG_executeFailure)));
            assertFalse(result.getText().toString().contains("Living Room Plug"));
        } finally {
            setOnline(lamp, true);
        }
        settle();
        // Once the looper has run on, the plug has flipped and the result text has been cleared.
        assertEquals(1 - plug, value(PLUG));
        assertEquals("", ((TextView) view("ascene_excetv")).getText().toString());
    }

    @Test
    public void editSceneRenamesIt() {
        openSmart();
        String name = unique("Reading");
        createScene(name, "Floor Lamp");
        menu("action_save");
        click("action_edit_scene");
        clickText(name);
        assertEquals(string(R.string.scenes_text_modifyScene), activity.getSupportActionBar().getTitle().toString());
        assertNotNull(findText("Floor Lamp"));
        // The editor's arguments, scene and devices, are parcelled when the app goes to the background
        Parcel parcel = Parcel.obtain();
        // Writing the editor's arguments to a parcel throws if any value in them cannot be
        // parcelled; the parcel is only a check and is recycled at once.
        activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getArguments().writeToParcel(parcel, 0);
        parcel.recycle();
        String renamed = unique("Quiet");
        // A device's name is refused as a scene name when editing too.
        enterSceneName("Desk Lamp");
        menu("action_save");
        assertEquals(string(R.string.scenes_text_deviceNameExists), toast());
        enterSceneName(renamed);
        // A failed save of the scene index is reported, and the editor stays open to save again
        AylaSessionManager session = AMAPCore.sharedInstance().getSessionManager();
        // The scene index is a datum whose key is the app id plus "-Scenes"; its value is fetched
        // and kept, then the datum is deleted so the next save fails.
        String indexKey = AMAPCore.sharedInstance().getSessionParameters().appId + "-Scenes";
        AylaDatum[] index = new AylaDatum[1];
        session.fetchAylaDatum(indexKey, datum -> index[0] = datum, null);
        session.deleteDatum(indexKey, response -> { }, null);
        settle();
        menu("action_save");
        assertEquals(string(R.string.unknown_error), toast());
        // After the failure the progress dialog is closed and the editor stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(find("asceneadd_snamerl"));
        // The datum is recreated with the kept value, so the second save goes through and the list
        // shows only the new name.
        session.createDatum(indexKey, index[0].getValue(), datum -> { }, null);
        settle();
        menu("action_save");
        assertNotNull(findText(renamed));
        assertNull(findText(name));
    }

    @Test
    public void deleteScene() {
        openSmart();
        String name = unique("Party");
        createScene(name, "Floor Lamp");
        menu("action_save");
        click("action_edit_scene");
        clickText(name);
        // Deleting asks for confirmation, then returns to the scene list.
        click("asceneadd_sddeleterl");
        assertNotNull(findText(string(R.string.scenes_text_confirmDeleteScene)));
        clickText(string(R.string.App_BTN_OK));
        assertNotNull(find("sc_rv"));
        assertNull(findText(name));
        // Still gone after fetching again
        click("start_tab_devices");
        click("start_tab_smart");
        assertNull(findText(name));
    }

    @Test
    public void renamedDeviceKeepsItsScenes() {
        openSmart();
        String scene = unique("Night");
        createScene(scene, "Bedroom Lamp");
        menu("action_save");

        click("start_tab_devices");
        clickText("Bedroom Lamp");
        String lampName = unique("Bed Light");
        menu("action_rename");
        ((EditText) topEditText()).setText(scene);
        clickText(string(R.string.App_BTN_OK));
        assertEquals(string(R.string.scenes_text_sceneNameExists), toast());
        menu("action_rename");
        ((EditText) topEditText()).setText(lampName);
        clickText(string(R.string.App_BTN_OK));
        try {
            activity.onBackPressed();
            settle();
            click("start_tab_smart");
            click("action_edit_scene");
            clickText(scene);
            assertNotNull("renamed device in the scene", findText(lampName));
        } finally {
            // Restores the lamp's original name so later tests can still find "Bedroom Lamp".
            AMAPCore.sharedInstance().getDeviceManager().deviceWithDSN("AC000W000100005")
                    .updateProductName("Bedroom Lamp", null, null);
            settle();
        }
    }

    // ---------------------------------------------------------------- automations

    @Test
    public void createAutomationWithConditionAndActions() {
        // Location is turned on first, otherwise the automation screen shows the location prompt
        // instead of the editor.
        locationOn(true);
        openSmart();
        click("add_button");
        clickText(string(R.string.smart_text_automations));
        String name = unique("Sunrise lights");
        menu("action_save");
        assertEquals(string(R.string.smart_text_inputAutoName), toast());
        // A 36-character name is refused with the naming tips.
        type("auto_nameet", "abcdefghijklmnopqrstuvwxyz0123456789");
        menu("action_save");
        assertEquals(string(R.string.smart_text_automationNameTips), toast());
        type("auto_nameet", name);
        menu("action_save");
        assertEquals(string(R.string.smart_MSG_setConditions), toast());

        pickCondition(string(R.string.smart_text_sunriseSunset), string(R.string.smart_text_sunrise));
        assertNotNull(findText(string(R.string.smart_text_sunrise)));
        menu("action_save");
        assertEquals(string(R.string.smart_MSG_setActions), toast());

        click("auto_add_actionsbtn");
        // The IR hub must not be offered as an action device.
        assertNull("no IR controllers offered", row("actions_lv", "IR Remote Hub"));
        row("actions_lv", "Floor Lamp").findViewById(id("sa_selectiv")).performClick();
        click("action_save");
        assertNotNull(row("auto_actions_lv", "Floor Lamp"));
        menu("action_save");
        assertSwitch(name, true);

        // The same name again is refused by the server
        createAutomation(name);
        assertEquals(string(R.string.smart_MSG_automationNameExist), toast());
    }

    @Test
    public void switchAutomationOffAndOn() {
        locationOn(true);
        openSmart();
        String name = unique("Morning");
        createAutomation(name);
        assertSwitch(name, true);
        // Each switch change is checked after refetch(), so the test sees the state stored on the
        // server, not just the local toggle.
        autoSwitch(name).performClick();
        settle();
        refetch();
        assertSwitch(name, false);
        autoSwitch(name).performClick();
        settle();
        refetch();
        assertSwitch(name, true);
    }

    @Test
    public void editAndDeleteAutomation() {
        locationOn(true);
        openSmart();
        String name = unique("Wake");
        createAutomation(name);
        clickText(name);
        // The editor opens filled with the automation's name, condition and action.
        assertEquals(name, ((EditText) view("auto_nameet")).getText().toString());
        assertNotNull(findText(string(R.string.smart_text_sunrise)));
        assertNotNull(row("auto_actions_lv", "Floor Lamp"));
        pickCondition(string(R.string.smart_text_sunriseSunset), string(R.string.smart_text_sunset));
        assertNotNull(findText(string(R.string.smart_text_sunset)));
        // A removed action's device is offered again
        AdapterView<?> actions = (AdapterView<?>) view("auto_actions_lv");
        View lamp = row("auto_actions_lv", "Floor Lamp");
        // Calls the list's long-click listener directly with the row's position; after
        // confirmation the only action is gone, so saving asks for actions until Floor Lamp is
        // added back.
        actions.getOnItemLongClickListener().onItemLongClick(actions, lamp, actions.getPositionForView(lamp), 0);
        assertNotNull(findText(string(R.string.smart_MSG_deleteAction)));
        clickText(string(R.string.App_BTN_OK));
        menu("action_save");
        assertEquals(string(R.string.smart_MSG_setActions), toast());
        click("auto_add_actionsbtn");
        row("actions_lv", "Floor Lamp").findViewById(id("sa_selectiv")).performClick();
        click("action_save");
        String renamed = unique("Dusk");
        type("auto_nameet", renamed);
        menu("action_save");
        assertSwitch(renamed, true);
        assertNull(findText(name));

        clickText(renamed);
        click("auto_deleteBtn");
        clickText(string(R.string.App_BTN_OK));
        assertNull(findText(renamed));
        assertNotNull(find("automations_empty"));
    }

    @Test
    public void automationAsksForLocation() {
        // With both providers off, opening automations shows the location permission title and the
        // settings link.
        locationOn(false);
        openSmart();
        click("add_button");
        clickText(string(R.string.smart_text_automations));
        assertNotNull(findText(string(R.string.APP_permissions_title_location)));
        assertNotNull(findText(string(R.string.smart_text_openLocationSettings)));
    }

    // ---------------------------------------------------------------- helpers

    private void openSmart() {
        // Every test starts here: demo sign-in, then the Smart tab.
        signInDemo();
        click("start_tab_smart");
    }

    private static String unique(String prefix) {
        // Appends the nanosecond clock modulo 100000 in base 36, so a remainder of 12345 gives
        // "Movie 9ix"; the suffix has at most 4 characters and repeats only every 100000 ns.
        return prefix + " " + Long.toString(System.nanoTime() % 100000L, 36);
    }

    private int id(String name) {
        // Resolves a view id by name at runtime; an unknown name gives 0.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static int value(String dsn) {
        // The switch value must be a Number; the tests treat it as 0 or 1.
        Object v = AMAPCore.sharedInstance().getDeviceManager().deviceWithDSN(dsn).getProperty("switch1").getValue();
        return ((Number) v).intValue();
    }

    /** The device drops off the network (or comes back), as its cloud would report. */
    private static void setOnline(AylaDevice device, boolean online) {
        try {
            // Sets the SDK's private connection field by reflection; no method is called, so only
            // code that reads the status later sees the change.
            Field f = AylaDevice.class.getDeclaredField("connectionStatus");
            f.setAccessible(true);
            f.set(device, online ? AylaDevice.ConnectionStatus.Online : AylaDevice.ConnectionStatus.Offline);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void locationOn(boolean on) {
        // Permissions are always granted, so only the providers' on/off state differs between
        // tests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    /** Runs the main looper in small steps until the condition holds (a few seconds at most). */
    private void waitFor(Callable<Boolean> condition) {
        try {
            // Up to 200 rounds, each advancing the looper 5 ms and sleeping 10 ms of real time; an
            // exception from the condition becomes an AssertionError, and a timeout fails listing
            // the shown texts.
            for (int i = 0; i < 200; i++) {
                if (condition.call()) {
                    return;
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met; shown: " + texts());
    }

    private void enterSceneName(String name) {
        // Opens the name row, types into the dialog's field and presses OK.
        click("asceneadd_snamerl");
        ((EditText) topEditText()).setText(name);
        clickText(string(R.string.App_BTN_OK));
    }

    private void pickIcon() {
        click("asceneadd_siconrl");
        // Picks the first icon cell, which must already be laid out as a child of the grid.
        AdapterView<?> grid = (AdapterView<?>) view("asai_gv");
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        settle();
    }

    private void addDevices(String... names) {
        // Opens the device picker, checks the IR hub is not offered, clicks each named row, then
        // saves the picker.
        click("asceneadd_sdevicerl");
        assertNull("no IR controllers offered", row("ascenedevice_lv", "IR Remote Hub"));
        for (String name : names) {
            itemClick("ascenedevice_lv", name);
        }
        click("action_save");
    }

    /** Opens the new-scene screen and fills it; saving is left to the caller. */
    private void createScene(String name, String... devices) {
        click("add_button");
        clickText(string(R.string.menu_text_scenes));
        enterSceneName(name);
        pickIcon();
        addDevices(devices);
    }

    private void toggleAction(String device) {
        // Clicks the action icon in the device's row, which switches that device's on/off action
        // in the scene.
        row("asceneadd_sdeviceinfolv", device).findViewById(id("sddevice_actioniv")).performClick();
        settle();
    }

    /** Picks a condition type and one of its values on the conditions screen, and returns with it. */
    private void pickCondition(String type, String value) {
        // The click only records the started activity, so the test builds the conditions activity
        // from that intent, drives it, passes its result back with receiveResult and then destroys
        // it.
        click("auto_add_conditionsbtn");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(HHConditionsActivity.class.getName(), started.intent.getComponent().getClassName());
        ActivityController<HHConditionsActivity> controller =
                Robolectric.buildActivity(HHConditionsActivity.class, started.intent).setup();
        settle();
        HHConditionsActivity conditions = controller.get();
        // Only the condition types that the app names: sunrise/sunset, devices, timer
        assertEquals(3, ((AdapterView<?>) view("smart_cond_lv")).getCount());
        itemClick("smart_cond_lv", type);
        // The type and its value are picked from the same list one after the other.
        itemClick("smart_cond_lv", value);
        assertTrue(shadowOf(conditions).clickMenuItem(R.id.action_next));
        settle();
        assertTrue(conditions.isFinishing());
        shadowOf(activity).receiveResult(started.intent, shadowOf(conditions).getResultCode(),
                shadowOf(conditions).getResultIntent());
        controller.pause().stop().destroy();
        settle();
    }

    private void createAutomation(String name) {
        // The shortest valid automation: sunrise condition and a Floor Lamp action. Callers check
        // the outcome.
        click("add_button");
        clickText(string(R.string.smart_text_automations));
        type("auto_nameet", name);
        pickCondition(string(R.string.smart_text_sunriseSunset), string(R.string.smart_text_sunrise));
        click("auto_add_actionsbtn");
        row("actions_lv", "Floor Lamp").findViewById(id("sa_selectiv")).performClick();
        click("action_save");
        menu("action_save");
    }

    private CompoundButton autoSwitch(String name) {
        // The row must be listed; its switch has the id "autocond_arrows".
        View row = row("listViewAutomations", name);
        assertNotNull("automation listed: " + name, row);
        return (CompoundButton) row.findViewById(id("autocond_arrows"));
    }

    private void assertSwitch(String name, boolean on) {
        assertEquals(name, on, autoSwitch(name).isChecked());
    }

    /** Leaves the Smart tab and comes back, which fetches scenes and automations again. */
    private void refetch() {
        click("start_tab_devices");
        click("start_tab_smart");
    }

    /** The row of the shown list with this id name that shows this text, or null. */
    private View row(String list, String text) {
        // Only looks at the list's child views that are laid out now, so a row scrolled out of
        // view gives null.
        AdapterView<?> lv = (AdapterView<?>) view(list);
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (hasText(lv.getChildAt(i), text)) {
                return lv.getChildAt(i);
            }
        }
        return null;
    }

    private void itemClick(String list, String text) {
        AdapterView<?> lv = (AdapterView<?>) view(list);
        View r = row(list, text);
        assertNotNull("no row " + text + " in " + list, r);
        // The child index can differ from the adapter position, so the position is asked from the
        // list for this view.
        int pos = lv.getPositionForView(r);
        lv.performItemClick(r, pos, lv.getItemIdAtPosition(pos));
        settle();
    }

    private static boolean hasText(View v, String text) {
        // Exact match on the shown text, searched depth-first through the row's views.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The text field of the topmost window (a dialog's). */
    private static View topEditText() {
        // Scans window roots from last to first and returns the first shown field found, treating
        // the last root as the topmost window.
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        String[] names = wm.getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            View found = firstEditText(wm.getRootView(names[i]));
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no text field shown");
    }

    private static View firstEditText(View v) {
        // Hidden subtrees are skipped, so a dismissed dialog's field is never returned.
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof EditText) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = firstEditText(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
