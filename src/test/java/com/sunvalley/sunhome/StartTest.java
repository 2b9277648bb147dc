/*
 * Three checks of the app's start, using the base class's helpers to find views by id name, sign
 * in, and read shown texts and toasts. Each test runs on its own and sees only the screen its own
 * steps lead to.
 */
package com.sunvalley.sunhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The start: the launcher shows the sign-in screen, a wrong password is refused, the demo account reaches home. */
public class StartTest extends AppTest {

    @Test
    public void launcherShowsSignIn() {
        assertNotNull(find("start_signin_email"));
        assertNotNull(find("start_signin_password"));
        assertNotNull(find("start_signin_button"));
        assertNotNull(find("start_signin_signup"));
        assertNotNull(find("start_signin_forgot"));
    }

    @Test
    public void wrongPasswordIsRefused() {
        signIn(DEMO_EMAIL, "Wrong1234");
        // The refusal may appear as on-screen text or as a toast, and either one passes.
        assertTrue(texts().contains(string(R.string.signIn_MSG_icorrect))
                || string(R.string.signIn_MSG_icorrect).equals(toast()));
        // The button still being found shows the sign-in screen stayed.
        assertNotNull(find("start_signin_button"));
    }

    @Test
    public void demoAccountReachesHome() {
        signInDemo();
        assertNull(find("start_signin_button"));
        // The shown texts are the failure message, so a miss prints what the screen held.
        assertTrue(texts().toString(), texts().contains("Living Room Plug"));
    }
}
