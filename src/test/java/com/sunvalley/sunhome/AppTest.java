/*
 * Drives the app's real screens from JUnit under Robolectric. Each test starts the StubServer,
 * installs the StubKeyStoreProvider and builds the launcher activity, and the server is stopped
 * again after the test. The helpers find views by resource id name or by exact text across every
 * window root, walking from the last root back to the first so that dialogs are checked before the
 * activity beneath them. After each click the helpers call settle(), which pumps the main looper
 * so posted, delayed and background-returned work finishes before the next assertion.
 */
package com.sunvalley.sunhome;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.stubkeystore.StubKeyStoreProvider;
import com.pelvelin.stubserver.StubServer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Base of the tests: the app started from its launcher, the stand-in servers running, helpers to use its screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp") // a tall phone screen: the whole device list is laid out
public abstract class AppTest {
    /**
     * These are the credentials signInDemo uses; DevicesTest also passes DEMO_EMAIL as the owner
     * when it registers a device with the backend.
     */
    public static final String DEMO_EMAIL = "demo@sunhome.test";
    public static final String DEMO_PASSWORD = "Sunhome123";

    /**
     * This field is set anew in startApp before each test, and string(), find() and menu() resolve
     * resources through it, so none of them may run before startApp.
     */
    protected HHMainActivity activity;

    @Before
    public void startApp() {
        // Both are set up before the activity is built, so that its create and resume steps inside
        // setup() already find them in place.
        StubServer.start();
        StubKeyStoreProvider.install();
        // The package manager's launch intent starts the activity as the launcher would, carrying
        // the MAIN action and LAUNCHER category.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() takes the activity through create, start, resume and visible, and the cast holds
        // because buildActivity is given HHMainActivity.class.
        activity = (HHMainActivity) Robolectric.buildActivity(HHMainActivity.class, launch).setup().get();
        settle();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /** Signs in on the sign-in screen and waits for the home screen. */
    protected void signIn(String email, String password) {
        type("start_signin_email", email);
        type("start_signin_password", password);
        click("start_signin_button");
        settle();
    }

    protected void signInDemo() {
        signIn(DEMO_EMAIL, DEMO_PASSWORD);
    }

    /** Runs the main looper (and its delayed work) while background work comes back to it. */
    protected static void settle() {
        // Each call runs 30 rounds of 100 ms of main-looper time with a 20 ms real sleep, which
        // gives 3 s of simulated time and at least 0.6 s of wall time; results that background
        // threads post during one sleep run in the next round.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected String string(int id, Object... args) {
        return activity.getString(id, args);
    }

    /** The shown view with this id name, in the topmost window that has one, or null. */
    protected View find(String name) {
        // getIdentifier returns 0 for an unknown name, and the id != 0 test then skips every root,
        // so find returns null and view() fails with the name in its message.
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        View[] roots = roots();
        for (int i = roots.length - 1; i >= 0 && id != 0; i--) {
            View v = roots[i].findViewById(id);
            // isShown is false when the view or any ancestor is hidden, so a view left in the tree
            // of a screen that is no longer shown is passed over.
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    protected View view(String name) {
        View v = find(name);
        assertNotNull("no shown view #" + name, v);
        return v;
    }

    /**
     * This sets the text directly, without focus or key events, although any TextWatcher on the
     * field still fires.
     */
    protected void type(String name, String text) {
        ((EditText) view(name)).setText(text);
    }

    protected void click(String name) {
        view(name).performClick();
        settle();
    }

    /** Taps an item of the action bar's menu by id name. */
    protected void menu(String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        // clickMenuItem returns false when the activity has no menu item with that id, and this
        // turns that case into a test failure instead of letting it do nothing.
        if (!shadowOf(activity).clickMenuItem(id)) {
            throw new AssertionError("no menu item " + name);
        }
        settle();
    }

    /** Taps the shown view whose text is exactly this (a list row's or a dialog's button). */
    protected void clickText(String text) {
        View v = findText(text);
        assertNotNull("no shown text " + text, v);
        // The loop climbs from the matched TextView to its first clickable ancestor, such as a
        // list row's layout. It stops at the root, whose parent is not a View, and then clicks
        // whatever it has reached.
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        settle();
    }

    protected View findText(String text) {
        View[] roots = roots();
        // Roots are searched in the same order as in find, from the last to the first.
        for (int i = roots.length - 1; i >= 0; i--) {
            View v = findText(roots[i], text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    private static View findText(View v, String text) {
        // A hidden view is skipped together with its whole subtree.
        if (!v.isShown()) {
            return null;
        }
        // Only the whole text matches. A Button or EditText also counts here because both are
        // TextViews.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // The search is depth-first and returns the first match in child order.
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every shown text on screen, topmost window last. */
    protected List<String> texts() {
        // The list also holds button labels and the contents of EditText fields, because both are
        // TextViews.
        List<String> out = new ArrayList<>();
        for (View root : roots()) {
            collect(root, out);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    protected static String toast() {
        // This is the latest toast shown anywhere in the test so far, which may not come from the
        // most recent action.
        return ShadowToast.getTextOfLatestToast();
    }

    private static View[] roots() {
        // WindowManagerGlobal keeps a root for every added window, dialogs included. Each root is
        // fetched by its name, in the order the names are given.
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        String[] names = wm.getViewRootNames();
        View[] roots = new View[names.length];
        for (int i = 0; i < names.length; i++) {
            roots[i] = wm.getRootView(names[i]);
        }
        return roots;
    }
}
