/*
 * Drives the IR hub screens end to end through the base test's UI helpers, covering AC, fan,
 * light, TV and set-top box remotes. Each test signs into the demo account, opens the hub and adds
 * a sub-device, either by matching a brand's code sets or by learning keys with no code set. It
 * then controls, relearns, renames or deletes that sub-device. Results are checked three ways:
 * on-screen text and toasts, the compressed hex command the app wrote to the hub's outgoing
 * property (sent), and what the backend client returns (subDevice, serverNames, serverKey through
 * await). A learned pulse is read from the hub's incoming property right after the learning click,
 * so that read must come before any later send is compared with it.
 */
package com.sunvalley.sunhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mitenia.agilelink.framework.AMAPCore;
import com.pelvelin.http.HHApiClient;
import com.pelvelin.http.bean.AcStateBean;
import com.pelvelin.http.bean.CustomButtonBean;
import com.pelvelin.http.bean.IrDeviceBean;
import com.pelvelin.smarthome.fragments.IrController.cache.GzipUtils;
import com.pelvelin.smarthome.fragments.IrController.cache.IrDeviceManager;
import io.reactivex.Flowable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

/** The IR hub: adding, matching, learning, naming and using remotes of its sub-devices. */
public class IrTest extends AppTest {
    /**
     * DSN of the hub in the demo account; sent, learned and subDevice all look the hub up by this
     * key.
     */
    private static final String HUB = "AC000W000100008";
    /**
     * Must equal the name the device list shows, since openHub clicks the hub by this text.
     */
    private static final String HUB_NAME = "IR Remote Hub";

    // ---------------------------------------------------------------- AC

    @Test
    public void acAddedByBrandMatchedSavedControlledRenamedAndDeleted() {
        openHub();
        click("add_button");
        clickText(string(R.string.ir_TEXT_type_ac));
        assertNull("an AC has no 'brand not listed' row", find("btn_no_match_brand"));
        clickText("Coolwave");
        click("btn_next");
        // The counter shows which of the brand's three code sets is being tried; next and prev
        // move through them.
        assertEquals("1/3", text("tv_identify"));
        click("btn_mode");
        // The AC starts off, so mode is refused; power is the first key that sends anything.
        assertEquals(string(R.string.ir_ac_MSG_unavailable_in_shutdown), toast());
        click("btn_power");
        // sent() holds only the last command written, so each click replaces the previous result;
        // one key press gives one pulse here.
        List<String> firstSet = sent();
        assertEquals(1, firstSet.size());
        click("btn_next");
        assertEquals("2/3", text("tv_identify"));
        click("btn_power");
        assertFalse("each code set sends its own code", firstSet.equals(sent()));
        // Going back to set 1 and pressing power again must give exactly the first list, so the
        // pulse depends on the code set, not on how often the key was pressed.
        click("btn_prev");
        click("btn_power");
        assertEquals(firstSet, sent());
        click("btn_confirm");

        // The name field is prefilled with the brand name.
        assertEquals("Coolwave", text("setnamerl_nameet"));
        // A blank name disables the next button, and a name with '*' is refused with the naming
        // tips; only the third name is accepted.
        type("setnamerl_nameet", " ");
        assertEquals(string(R.string.addConfig_text_enterDeviceName), text("tv_msg"));
        assertFalse(view("setnamerl_nextBtn").isEnabled());
        type("setnamerl_nameet", "Bedroom*AC");
        assertEquals(string(R.string.deviceDetail_MSG_deviceNameTips), text("tv_msg"));
        type("setnamerl_nameet", "Bedroom AC");
        click("setnamerl_nextBtn");
        click("config_ignoreBtn");
        IrDeviceBean ac = subDevice("Bedroom AC");
        assertEquals(5, ac.getSubdevice_typeID());
        // The backend stores an AC state as soon as the sub-device is saved; its power state reads
        // 0 here and 1 once the power key is pressed on the control screen.
        assertEquals(0, await(HHApiClient.getInstance().getAcState(ac)).get(0).getCurPowerState());

        clickText("Bedroom AC");
        // A new AC opens in cooling mode; two mode presses reach auto, where temperature and fan
        // keys are refused with toasts and send nothing.
        assertEquals(string(R.string.ir_ac_mode_cold), text("tv_mode"));
        List<String> before = sent();
        click("btn_temperature_up");
        assertEquals(1, sent().size());
        // The temperature key must send a pulse different from the last one before it.
        assertFalse(before.equals(sent()));
        click("btn_mode");
        click("btn_mode");
        assertEquals(string(R.string.ir_ac_mode_auto), text("tv_mode"));
        click("btn_temperature_up");
        assertEquals(string(R.string.ir_ac_nonsupport_temperature_regulation), toast());
        click("btn_fan_level");
        assertEquals(string(R.string.ir_ac_nonsupport_wind_regulation), toast());
        click("btn_power");
        click("btn_mode");
        // After power is pressed the app treats the AC as shut down and refuses mode, and the
        // stored power state changes to 1.
        assertEquals(string(R.string.ir_ac_already_shut_down), toast());
        AcStateBean saved = await(HHApiClient.getInstance().getAcState(ac)).get(0);
        assertEquals(1, saved.getCurPowerState());

        // Renaming goes through the menu dialog: '#' is refused, a valid name is saved and then
        // read back from the server list, not the local cache.
        menu("action_rename");
        typeInDialog("Bedroom#AC");
        clickText(string(R.string.App_BTN_OK));
        assertEquals(string(R.string.deviceDetail_MSG_deviceNameTips), toast());
        typeInDialog("Guest AC");
        clickText(string(R.string.App_BTN_OK));
        assertEquals(string(R.string.ir_MSG_tip_update_successful), toast());
        assertTrue(serverNames().contains("Guest AC"));

        // Unregistering asks for confirmation, then the row is gone both on screen and on the
        // server.
        menu("action_unregister_device");
        assertNotNull(findText(string(R.string.deviceDetail_MSG_unregisterConfirmBody)));
        clickText(string(R.string.App_BTN_OK));
        assertEquals(string(R.string.deviceDetail_MSG_unregisterSuccess), toast());
        assertNull(findText("Guest AC"));
        assertFalse(serverNames().contains("Guest AC"));
    }

    // ---------------------------------------------------------------- fan

    @Test
    public void fanMatchedByOneKeyControlledAndRelearnedThenOneLearnedFromScratch() {
        openHub();
        click("add_button");
        clickText(string(R.string.ir_TEXT_type_fan));
        clickText("Breezeway");
        click("btn_next");
        // One-key matching sends a single test key; answering "response" accepts that code set and
        // goes on to naming.
        click("btn_test_key");
        assertEquals(1, sent().size());
        click("btn_response");
        assertEquals("Breezeway", text("setnamerl_nameet"));
        type("setnamerl_nameet", "Hall Fan");
        click("setnamerl_nextBtn");
        click("config_ignoreBtn");

        clickText("Hall Fan");
        click("btn_power");
        List<String> codeSetPower = sent();
        assertEquals(1, codeSetPower.size());
        // In study mode a key press makes the hub learn the remote's key; back leaves study mode,
        // and power then sends the learned pulse instead of the code set's.
        menu("action_study");
        click("btn_power");
        String learned = learned();
        activity.onBackPressed();
        settle();
        click("btn_power");
        assertEquals(Collections.singletonList(learned), sent());
        assertFalse(codeSetPower.equals(sent()));
        // The relearned pulse is stored on the server as the custom key with fid 1.
        assertEquals(learned, serverKey(subDevice("Hall Fan"), 1).getButton_pulse());

        activity.onBackPressed();
        settle();
        // A second fan with no brand: "brand not listed" plus OK goes straight to learning with no
        // code set.
        click("add_button");
        clickText(string(R.string.ir_TEXT_type_fan));
        click("btn_no_match_brand");
        clickText(string(R.string.App_BTN_OK));
        click("btn_next");
        click("btn_power");
        String learnedPower = learned();
        menu("action_save");
        // A device saved without a code set is named after its type by default; the name already
        // taken by Hall Fan is refused.
        assertEquals(string(R.string.ir_TEXT_type_fan), text("setnamerl_nameet"));
        type("setnamerl_nameet", "Hall Fan");
        assertEquals(string(R.string.scenes_text_deviceNameExists), text("tv_msg"));
        type("setnamerl_nameet", "Attic Fan");
        click("setnamerl_nextBtn");
        click("config_ignoreBtn");
        // With no code set the stored irdata id is 0, and the device's only pulses are the learned
        // ones.
        assertEquals(0, subDevice("Attic Fan").getIrdata_id());
        assertEquals(learnedPower, serverKey(subDevice("Attic Fan"), 1).getButton_pulse());
        clickText("Attic Fan");
        click("btn_power");
        assertEquals(Collections.singletonList(learnedPower), sent());
    }

    // ---------------------------------------------------------------- light

    @Test
    public void lightLearnedFromScratchControlledRelearnedAndDeletedFromTheList() {
        openHub();
        click("add_button");
        clickText(string(R.string.ir_TEXT_type_light));
        click("btn_no_match_brand");
        assertNotNull(findText(string(R.string.ir_TEXT_tip_save_device_with_out_ir_data)));
        clickText(string(R.string.App_BTN_OK));
        click("btn_next");
        // Clicked directly and the looper run only once, so the learning prompt is still visible
        // before settle() lets the hub's report through and closes it.
        view("btn_power").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(findText(string(R.string.ir_TEXT_guide_learn)));
        settle();
        assertNull("the prompt closes when the hub reports the key", findText(string(R.string.ir_TEXT_guide_learn)));
        String learnedPower = learned();
        menu("action_save");
        type("setnamerl_nameet", "Porch Light");
        click("setnamerl_nextBtn");
        click("config_ignoreBtn");

        clickText("Porch Light");
        click("btn_power");
        assertEquals(Collections.singletonList(learnedPower), sent());
        click("btn_power_on");
        // Power-on was never learned, so no new command is written and sent() still holds the
        // power pulse.
        assertEquals("a key not learned sends nothing", Collections.singletonList(learnedPower), sent());
        menu("action_study");
        click("btn_power_on");
        String learnedOn = learned();
        activity.onBackPressed();
        settle();
        click("btn_power_on");
        assertEquals(Collections.singletonList(learnedOn), sent());
        // The learned power-on key is stored under fid 5907.
        assertEquals(learnedOn, serverKey(subDevice("Porch Light"), 5907).getButton_pulse());

        activity.onBackPressed();
        settle();
        // A long press on the list row deletes after one confirmation, with no detail screen
        // opened.
        longClick("Porch Light");
        clickText(string(R.string.App_BTN_OK));
        assertEquals(string(R.string.deviceDetail_MSG_unregisterSuccess), toast());
        assertNull(findText("Porch Light"));
        assertFalse(serverNames().contains("Porch Light"));
    }

    // ---------------------------------------------------------------- TV

    @Test
    public void tvMatchedByOneKeyWithCustomButtonsAndChannels() {
        openHub();
        click("add_button");
        clickText(string(R.string.ir_TEXT_type_tv));
        clickText("Arvella");
        click("btn_next");
        // TV matching tries code sets key by key: "no response" moves from 1/2 to 2/2, and
        // "response" on the second accepts it.
        assertEquals("1/2", text("tv_key_index"));
        click("btn_test_key");
        click("btn_no_response");
        assertEquals("2/2", text("tv_key_index"));
        click("btn_test_key");
        click("btn_response");
        type("setnamerl_nameet", "Den TV");
        click("setnamerl_nextBtn");
        click("config_ignoreBtn");

        clickText("Den TV");
        click("app_tv_volume_up");
        assertEquals(1, sent().size());

        // In the custom buttons screen, add starts learning; the learned pulse is then named in a
        // dialog, where an empty name is refused.
        menu("app_action_custom_buttons");
        click("add_button");
        String learned = learned();
        typeInDialog("");
        clickText(string(R.string.App_BTN_OK));
        assertEquals(string(R.string.addConfig_text_enterDeviceName), toast());
        typeInDialog("Netflix");
        clickText(string(R.string.App_BTN_OK));
        clickText("Netflix");
        assertEquals(Collections.singletonList(learned), sent());
        // The server must hold exactly one custom key now; deleting by long press must leave none.
        assertEquals(1, await(HHApiClient.getInstance().getCustomKeys(subDevice("Den TV").getSubdevice_id())).size());
        longClick("Netflix");
        clickText(string(R.string.App_BTN_OK));
        assertNull(findText("Netflix"));
        assertTrue(await(HHApiClient.getInstance().getCustomKeys(subDevice("Den TV").getSubdevice_id())).isEmpty());

        activity.onBackPressed();
        settle();
        // Channels: OK with empty fields is refused, a name that is too long is refused, and
        // "News" with number 12 is added.
        menu("app_action_channels");
        click("add_button");
        clickText(string(R.string.App_BTN_OK));
        assertEquals(string(R.string.ir_MSG_tip_input_channel_info), toast());
        type("edit_name", "News channel with a very long name");
        type("edit_number", "12");
        clickText(string(R.string.App_BTN_OK));
        assertEquals(string(R.string.ir_MSG_irSubDeviceChannelNameTips), toast());
        type("edit_name", "News");
        clickText(string(R.string.App_BTN_OK));
        assertEquals(string(R.string.ir_MSG_tip_add_successful), toast());
        clickText("News");
        // A channel sends one pulse per digit of its number: "12" gives 2 pulses, and after
        // editing it to "7", 1 pulse.
        assertEquals("one pulse a digit", 2, sent().size());

        longClick("News");
        // Picks from the popup menu that the long press opened.
        popupItem("action_edit");
        type("edit_number", "7");
        clickText(string(R.string.App_BTN_OK));
        assertEquals(string(R.string.ir_MSG_tip_update_successful), toast());
        clickText("News");
        assertEquals(1, sent().size());
        longClick("News");
        popupItem("action_delete");
        clickText(string(R.string.App_BTN_OK));
        assertNull(findText("News"));
    }

    // ---------------------------------------------------------------- TV without a code set

    @Test
    public void tvWithNoMatchLearnedKeyByKeyAndChannelsNeedTheDigits() {
        openHub();
        click("add_button");
        clickText(string(R.string.ir_TEXT_type_tv));
        clickText("Arvella");
        click("btn_next");
        // Both code sets are rejected, so the app offers to save the TV without IR data.
        click("btn_test_key");
        click("btn_no_response");
        click("btn_test_key");
        click("btn_no_response");
        assertNotNull(findText(string(R.string.ir_TEXT_tip_save_device_with_out_ir_data)));
        clickText(string(R.string.App_BTN_OK));
        click("btn_next");
        click("btn_power");
        String power = learned();
        // Only power and digit 1 are learned before saving; digit 2 stays unlearned.
        click("app_tv_num1");
        String one = learned();
        menu("action_save");
        type("setnamerl_nameet", "Attic TV");
        click("setnamerl_nextBtn");
        click("config_ignoreBtn");

        clickText("Attic TV");
        click("btn_power");
        assertEquals(Collections.singletonList(power), sent());
        menu("app_action_channels");
        click("add_button");
        type("edit_name", "Sports");
        type("edit_number", "12");
        clickText(string(R.string.App_BTN_OK));
        List<String> before = sent();
        // Channel 12 needs digit 2, which is not learned yet, so the tap only shows a toast and
        // writes no command.
        clickText("Sports");
        assertEquals(string(R.string.ir_MSG_tip_to_learn_number_button), toast());
        assertEquals(before, sent());

        activity.onBackPressed();
        settle();
        menu("action_study");
        click("app_tv_num2");
        String two = learned();
        // Learning digit 2 stores it under fid 66; after that, channel 12 sends the learned pulses
        // of 1 and 2 in digit order.
        assertEquals(two, serverKey(subDevice("Attic TV"), 66).getButton_pulse());
        activity.onBackPressed();
        settle();
        menu("app_action_channels");
        clickText("Sports");
        assertEquals(Arrays.asList(one, two), sent());
    }

    // ---------------------------------------------------------------- set-top box

    @Test
    @Config(qualifiers = "+zh")
    public void setTopBoxFoundByAreaAndOperatorThenMatched() {
        // Runs with the zh resource qualifier. An empty area gives one toast and an unknown
        // district an error toast; a known district lists operators, then boxes.
        openHub();
        click("add_button");
        clickText(string(R.string.ir_TEXT_type_stb));
        click("app_area_search");
        assertEquals(string(R.string.app_area_required), toast());
        type("app_area_province", "Beijing");
        type("app_area_city", "Beijing");
        type("app_area_district", "Nowhere");
        click("app_area_search");
        assertEquals(string(R.string.CND_MSG_error), toast());
        type("app_area_district", "Chaoyang");
        click("app_area_search");
        clickText("Capital Cable");
        clickText("Tianhe Box");
        click("btn_next");
        click("btn_test_key");
        assertEquals(1, sent().size());
        click("btn_response");
        // The name field is prefilled with the operator's name, and the saved sub-device has type
        // id 1.
        assertEquals("Capital Cable", text("setnamerl_nameet"));
        type("setnamerl_nameet", "Cable Box");
        click("setnamerl_nextBtn");
        click("config_ignoreBtn");
        assertEquals(1, subDevice("Cable Box").getSubdevice_typeID());

        clickText("Cable Box");
        // The matched box's control screen has a channel-up key, and pressing it sends one pulse.
        assertNotNull(find("app_tv_channel_up"));
        click("app_tv_channel_up");
        assertEquals(1, sent().size());
    }

    // ---------------------------------------------------------------- helpers

    private void openHub() {
        // Every test starts here: demo sign-in, then the hub's screen opened by its shown name.
        signInDemo();
        clickText(HUB_NAME);
    }

    private String text(String id) {
        // Throws ClassCastException if the view with this id is not a TextView.
        return ((TextView) view(id)).getText().toString();
    }

    private static String decode(Object hex) {
        // The hub's properties carry commands as hex text of compressed bytes; this turns hex into
        // bytes and decompresses them into a UTF-8 string.
        return GzipUtils.uncompressToString(GzipUtils.hexToBytes((String) hex), "UTF-8");
    }

    /** The pulses of the last command the app wrote to the hub. */
    private static List<String> sent() {
        // Reads the hub's outgoing command property; null or "" means nothing was written yet, and
        // the result is then an empty list.
        Object hex = AMAPCore.sharedInstance().getDeviceManager().deviceWithDSN(HUB).getProperty("ifracmd_to_dev").getValue();
        List<String> pulses = new ArrayList<>();
        if (hex != null && !"".equals(hex)) {
            // The decoded JSON is an object whose "keys" array holds one object per pulse, so
            // {"keys":[{"pulse":"a"},{"pulse":"b"}]} gives ["a","b"].
            for (JsonElement key : JsonParser.parseString(decode(hex)).getAsJsonObject().getAsJsonArray("keys")) {
                pulses.add(key.getAsJsonObject().get("pulse").getAsString());
            }
        }
        return pulses;
    }

    /** The pulse the hub reported last from a remote's key. */
    private static String learned() {
        // Read right after the learning click; the property keeps only the last report, so a later
        // learning overwrites it.
        return decode(AMAPCore.sharedInstance().getDeviceManager().deviceWithDSN(HUB).getProperty("ifracmd_from_dev").getValue());
    }

    private static IrDeviceBean subDevice(String name) {
        // Searches the local sub-device cache of the hub and returns the first exact name match;
        // with no match the test fails and names the device.
        for (IrDeviceBean bean : IrDeviceManager.sharedInstance().irDevicesForDsn(HUB)) {
            if (name.equals(bean.getSubdevice_name())) {
                return bean;
            }
        }
        throw new AssertionError("no sub-device " + name);
    }

    private static List<String> serverNames() {
        List<String> names = new ArrayList<>();
        // Fetched from the backend rather than the local cache, so rename and delete checks see
        // what the server stored.
        for (IrDeviceBean bean : await(HHApiClient.getInstance().getAllIrDevice(HUB))) {
            names.add(bean.getSubdevice_name());
        }
        return names;
    }

    private static CustomButtonBean serverKey(IrDeviceBean device, int fid) {
        // Returns the first stored custom key with this fid; with none the test fails with the fid
        // and the device name.
        for (CustomButtonBean key : await(HHApiClient.getInstance().getCustomKeys(device.getSubdevice_id()))) {
            if (key.getFid() == fid) {
                return key;
            }
        }
        throw new AssertionError("no key " + fid + " stored for " + device.getSubdevice_name());
    }

    /** The first item of a backend call, delivered on the main looper. */
    private static <T> T await(Flowable<T> call) {
        // Collects items into a list; an error from the call becomes an AssertionError in the
        // error handler.
        final List<T> out = new ArrayList<>();
        call.subscribe(out::add, e -> {
            throw new AssertionError(e);
        });
        // Up to 100 rounds, each advancing the main looper by 50 ms and sleeping 20 ms of real
        // time, and stopping as soon as one item has arrived. That is about 2 s of real waiting at
        // most.
        for (int i = 0; i < 100 && out.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertFalse("no answer from the backend", out.isEmpty());
        // Only the first item is returned; any later items are ignored.
        return out.get(0);
    }

    /** Types into the text field of the topmost dialog (they have no id). */
    private void typeInDialog(String text) {
        // Walks every window root and keeps the shown field found in the last root that has one,
        // so a dialog's field wins when the dialog's root is listed after the activity's.
        EditText field = null;
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            EditText found = editText(wm.getRootView(name));
            if (found != null) {
                field = found;
            }
        }
        assertNotNull("no shown text field", field);
        field.setText(text);
    }

    private static EditText editText(View v) {
        // Depth-first search that skips hidden subtrees and returns the first shown EditText, or
        // null.
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Long-presses the row or button that shows this text. */
    private void longClick(String text) {
        // Climbs from the text view to the nearest long-clickable ancestor, since the listener
        // usually sits on the row, not on its label. If none is found, the top view is
        // long-pressed.
        View v = findText(text);
        assertNotNull("no shown text " + text, v);
        while (!v.isLongClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performLongClick();
        settle();
    }

    /** Picks an item of the popup menu shown last. */
    private void popupItem(String idName) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull("no popup menu", popup);
        // The id is resolved by name at runtime; an unknown name gives 0, and no menu item is
        // performed.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        popup.getMenu().performIdentifierAction(id, 0);
        settle();
    }
}
