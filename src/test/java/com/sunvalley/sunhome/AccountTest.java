/*
 * Robolectric tests that drive the app's account screens through helpers such as type, click, find
 * and toast, finding views by their id names and checking the toasts and texts they leave. Fresh
 * accounts use a nanoTime-based address, made either by walking through sign-up or directly
 * through the cloud login manager. restart rebuilds the application and the main activity to check
 * what carries over to a new start. The last tests follow the intents that the Me screen starts
 * and the log files written when a device is switched.
 */
package com.sunvalley.sunhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import com.mitenia.agilelink.AgileLinkApplication;
import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.aylasdk.AylaUser;
import com.mitenia.aylasdk.MiteNia;
import com.mitenia.aylasdk.error.ErrorListener;
import com.pelvelin.OEMInfo;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.HHVoiceGuideActivity;
import com.pelvelin.smarthome.PelvelinApplicationHandler;
import com.pelvelin.smarthome.scenessdk.DeviceScene;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Account jobs (sign up, resend, sign in, change password, require sign-in, log out) and the Me screen. */
public class AccountTest extends AppTest {

    private static String newEmail() {
        // System.nanoTime gives each call a different address, so repeated sign-ups within a run
        // don't reuse one.
        return "acct" + System.nanoTime() + "@sunhome.test";
    }

    /** An account made in the cloud, for the tests that don't walk through sign-up. */
    private static String newAccount(String password) {
        String email = newEmail();
        AylaUser user = new AylaUser();
        user.setEmail(email);
        user.setPassword(password);
        // The success callback does nothing and the error callback throws, so a failed sign-up
        // surfaces as an AssertionError; the address is returned only after settle().
        MiteNia.sharedInstance().getLoginManager().signUp(user, null, u -> { }, (ErrorListener) e -> {
            throw new AssertionError(e.toString());
        });
        settle();
        return email;
    }

    /** Closes the app and starts it again: a fresh cloud library (no session), the settings kept. */
    private void restart() {
        activity.finish();
        activity.getWindowManager().removeViewImmediate(activity.getWindow().getDecorView());
        ((AgileLinkApplication) RuntimeEnvironment.getApplication()).onCreate();
        // The new activity is started from the package's launch intent, the same entry point the
        // launcher uses.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        activity = Robolectric.buildActivity(HHMainActivity.class, launch).setup().get();
        settle();
    }

    private void signUp(String email, String password, String confirm) {
        type("etEmail", email);
        type("etPassword", password);
        type("etConfirmPassword", confirm);
        click("btnSignUp");
    }

    @Test
    public void signUpResendAndSignIn() {
        click("start_signin_signup");
        // The invalid cases come first, each checked by its toast, and the valid sign-up comes
        // last: a bad email, a 6-character password, a mismatched confirmation, then an address
        // already registered.
        signUp("not-an-email", "Sunhome456", "Sunhome456");
        assertEquals(string(R.string.signUp_text_emailIncorrect), toast());
        String email = newEmail();
        signUp(email, "short1", "short1");
        assertEquals(string(R.string.reset_MSG_passwordTooShort), toast());
        signUp(email, "Sunhome456", "Sunhome457");
        assertEquals(string(R.string.reset_MSG_passwordNoMatch), toast());
        signUp(DEMO_EMAIL, "Sunhome456", "Sunhome456");
        assertEquals(string(R.string.signUp_MSG_hasBeenTaken), toast());

        signUp(email, "Sunhome456", "Sunhome456");
        // The tip text holds a %@ placeholder that the screen fills with the app name, so the
        // expected string is built the same way.
        assertTrue(texts().contains(activity.getString(R.string.signUp_MSG_resetEmailTips)
                .replace("%@", string(R.string.app_sunhome_name))));
        click("srt_resendbtn");
        assertEquals(string(R.string.signIn_MSG_resendSuccess), toast());
        click("srt_continuebtn");
        assertNull(find("btnSignUp"));

        // The sign-in screen checks its inputs, then the new account reaches the home screen
        signIn("no-email", "Sunhome456");
        assertEquals(string(R.string.signUp_text_emailIncorrect), toast());
        signIn(email, "");
        assertEquals(string(R.string.reset_MSG_passwordRequired), toast());
        signIn(email, "Sunhome456");
        assertNull(find("start_signin_button"));
        assertNotNull(find("start_tab_me"));
        assertTrue(!activity.isFinishing());

        // The first sign-in made the four default scenes
        PelvelinApplicationHandler.getInstance().getSceneManager().fetchDeviceScenes(null);
        settle();
        List<String> names = new ArrayList<>();
        for (DeviceScene scene : PelvelinApplicationHandler.getInstance().getSceneManager().getScenes()) {
            names.add(scene.getSceneName());
        }
        // Exactly four scenes; only the go-home and go-out names are checked, with the whole list
        // in the failure message.
        assertEquals(4, names.size());
        assertTrue(names.toString(), names.contains(string(R.string.scenes_text_goHomeSence)));
        assertTrue(names.toString(), names.contains(string(R.string.scenes_text_goOutSence)));
    }

    @Test
    public void passwordResetFromSignIn() {
        // An address that was never registered gets the not-registered toast, while the demo
        // address gets the sent message with itself formatted in and stays on the sign-in screen.
        type("start_signin_email", "nobody" + System.nanoTime() + "@sunhome.test");
        click("start_signin_forgot");
        assertEquals(string(R.string.signUp_MSG_notRegistered), toast());
        type("start_signin_email", DEMO_EMAIL);
        click("start_signin_forgot");
        assertEquals(activity.getString(R.string.start_reset_sent, DEMO_EMAIL), toast());
        assertNotNull(find("start_signin_button"));
    }

    @Test
    public void meScreenAndChangePassword() {
        String email = newAccount("Sunhome456");
        signIn(email, "Sunhome456");
        click("start_tab_me");
        List<String> shown = texts();
        // The greeting uses the part of the email before the @, so acct123@... gives "Hi,
        // acct123".
        assertTrue(shown.toString(), shown.contains("Hi, " + email.split("@")[0]));
        assertTrue(shown.contains("1.4.5"));
        assertTrue(shown.contains(string(R.string.setting_text_requireLogin)));
        assertTrue(!shown.contains(string(R.string.setting_text_useFingerprintToAuthenticate))
                && !shown.contains(string(R.string.me_text_changeLanguage))
                && !shown.contains(string(R.string.signIn_text_serviceLocation)));

        click("hh_layout_setting_changePWD");
        click("btnChangePassword");
        assertEquals(string(R.string.reset_MSG_passwordRequired), toast());
        type("etCurrentPassword", "Sunhome456");
        type("etNewPassword", "Sunhome789");
        type("etConfirmPassword", "Sunhome780");
        click("btnChangePassword");
        assertEquals(string(R.string.reset_MSG_passwordNoMatch), toast());
        // A mismatch clears the new-password field, which is why it is typed again on the next
        // step.
        assertEquals("", ((EditText) view("etNewPassword")).getText().toString());
        // Seven letters with no digit: the expected toast is the too-short one.
        type("etNewPassword", "sunhome");
        type("etConfirmPassword", "sunhome");
        click("btnChangePassword");
        assertEquals(string(R.string.reset_MSG_passwordTooShort), toast());
        type("etCurrentPassword", "Wrong4567");
        type("etNewPassword", "Sunhome789");
        type("etConfirmPassword", "Sunhome789");
        click("btnChangePassword");
        // A wrong current password with a valid new pair gets the newPasswordConfirm toast and
        // keeps the change-password screen open.
        assertEquals(string(R.string.FGPWD_MSG_newPasswordConfirm), toast());
        assertNotNull(find("btnChangePassword"));

        type("etCurrentPassword", "Sunhome456");
        type("etNewPassword", "Sunhome789");
        type("etConfirmPassword", "Sunhome789");
        click("btnChangePassword");
        assertEquals(string(R.string.reset_MSG_updatePasswordSuccess), toast());
        // A successful change returns to the sign-in screen without finishing the activity; after
        // that the old password is rejected and the new one is accepted.
        assertNotNull(find("start_signin_button"));
        assertTrue(!activity.isFinishing());
        signIn(email, "Sunhome456");
        assertEquals(string(R.string.signIn_MSG_icorrect), toast());
        signIn(email, "Sunhome789");
        assertNotNull(find("start_tab_me"));
    }

    @Test
    public void requireLoginGovernsStartAndLogOut() {
        signInDemo();
        // Off (the default): the next start signs the remembered user in with the saved password
        restart();
        assertNull(find("start_signin_button"));
        assertTrue(texts().contains("Living Room Plug"));

        click("start_tab_me");
        // Ticking this box makes the next start stop at sign-in, with the email filled in and the
        // password empty.
        click("setting_cb");
        restart();
        assertEquals(DEMO_EMAIL, ((EditText) view("start_signin_email")).getText().toString());
        assertEquals("", ((EditText) view("start_signin_password")).getText().toString());

        signInDemo();
        click("start_tab_me");
        assertTrue(((android.widget.CheckBox) view("setting_cb")).isChecked());
        // The box is unticked again before logging out, so the final restart shows that logging
        // out alone keeps the user at sign-in.
        click("setting_cb");
        // Log out from the change-password screen, then from the Me screen: no sign-in at the next start
        click("hh_layout_setting_changePWD");
        click("btnLogOut");
        assertNotNull(find("start_signin_button"));
        // After logging out, AMAPCore has no session manager.
        assertNull(AMAPCore.sharedInstance().getSessionManager());
        signInDemo();
        click("start_tab_me");
        click("btnLogOut");
        assertNotNull(find("start_signin_button"));
        assertNull(AMAPCore.sharedInstance().getSessionManager());
        restart();
        assertNotNull(find("start_signin_button"));
        assertNull(AMAPCore.sharedInstance().getSessionManager());
    }

    @Test
    public void voiceGuidesAndHelp() {
        signInDemo();
        click("start_tab_me");
        click("hh_layout_setting_help");
        Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        // Help opens an ACTION_VIEW intent for a web page; only the prefix of the address is
        // checked.
        assertTrue(help.getDataString(), help.getDataString().startsWith("https://www.brand.example/"));

        // Each row gives the Me-screen item id, the name placed into the go-to-app button text,
        // and the key that picks the image folder and the file prefix.
        String[][] guides = {{"hh_layout_setting_alexa_guide", "Amazon Alexa", "alexa"},
                {"hh_layout_setting_google_guide", "Google Home", "google"}};
        for (String[] guide : guides) {
            click(guide[0]);
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(HHVoiceGuideActivity.class.getName(), intent.getComponent().getClassName());
            // The guide activity is built by hand from the captured intent, since Robolectric
            // records started activities instead of launching them.
            HHVoiceGuideActivity guideActivity = Robolectric.buildActivity(HHVoiceGuideActivity.class, intent).setup().get();
            settle();
            String folder = guide[2].equals("alexa") ? OEMInfo.getVoiceGuideAlexaImagePath() : OEMInfo.getVoiceGuideGoogleImagePath();
            assertTrue(guide[2], new File(folder + guide[2] + "1.png").exists());
            ViewPager pager = (ViewPager) guideActivity.findViewById(R.id.ainit_welcomevp);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            settle();
            clickText(activity.getString(R.string.CND_text_goToAPP).replace("%@", guide[1]));
            Intent app = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertTrue(app.getDataString(), app.getDataString().startsWith("market://details?id=com."));
            guideActivity.finish();
        }
    }

    @Test
    public void switchingADeviceWritesTheLogFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        signInDemo();
        clickText("Living Room Plug");
        // Clicks whichever of the two labels the plug currently shows, so the test works from
        // either switch state.
        clickText(texts().contains("Turn off") ? "Turn off" : "Turn on");
        StringBuilder logs = new StringBuilder();
        // Logs are kept one folder per day with files inside; every file is read as GBK text, and
        // the combined text must mention the switch1 write.
        for (File day : new File(OEMInfo.getLogPath()).listFiles()) {
            for (File file : day.listFiles()) {
                logs.append(new String(Files.readAllBytes(file.toPath()), "GBK"));
            }
        }
        assertTrue(logs.toString(), logs.toString().contains("set switch1 value"));
    }
}
