/*
 * Launches the app's launcher activity under Robolectric and drives it from system properties,
 * printing what each screen shows. `start` first starts a stub server, if one is on the classpath,
 * and installs a stub keystore. It then builds the activity and runs `settle` and `print`. Next it
 * fills fields through `type` and taps through `click`, with `settle` and `print` after each tap.
 * The server is stopped at the end. `find` turns an id name into the shown view, searching every
 * window root from last to first. `print` writes the action bar title, each visible text view, any
 * new toast and the next started activity, using `lastToast` so that a toast is printed only once.
 */
package com.sunvalley.sunhome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app the way a user does and prints what the screen shows (not part of the test run).
 * <pre>
 * mvn -q test -Dtest=StartApp
 * mvn -q test -Dtest=StartApp -Dtype=start_signin_email=demo@sunhome.test,start_signin_password=Sunhome123 -Dclick=start_signin_button
 * </pre>
 * -Dtype fills EditTexts (id name=text, comma separated); -Dclick then taps views (or action bar
 * items) by id name, one after another, printing the screen after each tap; an id name=text entry
 * in -Dclick fills that EditText at that point.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a common phone screen
public class StartApp {

    /**
     * The first launched activity. `find`, `click` and `print` resolve id names and read state
     * through it, even after another activity has started.
     */
    private Activity activity;
    /**
     * Toast text seen at the previous `print`, so a toast that is still the latest after a later
     * tap is not printed again.
     */
    private String lastToast;

    @Test
    public void start() throws Exception {
        // Started before the activity is built, so requests made while the activity is being set
        // up can reach it. This is null when the server class is absent.
        Object server = startServer();
        com.pelvelin.stubkeystore.StubKeyStoreProvider.install();
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> cls =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // `setup()` drives the activity through creation to a resumed, visible state before
            // the first `settle`.
            activity = Robolectric.buildActivity(cls, launch).setup().get();
            settle();
            print("== " + cls.getName() + " (application: " + app.getClass().getName() + ")");

            // Every `-Dtype` pair is applied before any tap.
            for (String pair : list(System.getProperty("type"))) {
                type(pair);
            }
            for (String name : list(System.getProperty("click"))) {
                // An entry with '=' fills a field at this point in the sequence and prints
                // nothing.
                if (name.contains("=")) {
                    type(name);
                    continue;
                }
                click(name);
                settle();
                print("== after tap on #" + name);
            }
        } finally {
            // Runs even when a tap or lookup throws, so the server never outlives the run.
            stopServer(server);
        }
    }

    /** Fills the shown EditText of "id name=text". */
    private void type(String pair) {
        int eq = pair.indexOf('=');
        View v = find(pair.substring(0, eq));
        // A null from `find` (unknown id name or nothing shown) also fails here.
        if (!(v instanceof EditText)) {
            throw new AssertionError("no EditText #" + pair.substring(0, eq));
        }
        ((EditText) v).setText(pair.substring(eq + 1));
    }

    /**
     * Found by reflection so the run works without the stub server. A static `start` returns the
     * class itself as the handle; otherwise a new instance is started and returned. `stopServer`
     * tells the two apart by that handle.
     */
    private static Object startServer() throws Exception {
        Class<?> cls;
        try {
            cls = Class.forName("com.pelvelin.stubserver.StubServer");
        } catch (ClassNotFoundException e) {
            return null;
        }
        java.lang.reflect.Method start = cls.getMethod("start");
        if (java.lang.reflect.Modifier.isStatic(start.getModifiers())) {
            start.invoke(null);
            return cls;
        }
        Object server = cls.getDeclaredConstructor().newInstance();
        start.invoke(server);
        return server;
    }

    private static void stopServer(Object server) throws Exception {
        // A `Class` handle means the static form of `start` was used.
        if (server instanceof Class) {
            ((Class<?>) server).getMethod("stop").invoke(null);
        } else if (server != null) {
            server.getClass().getMethod("stop").invoke(server);
        }
    }

    private static String[] list(String value) {
        // A null or empty property gives no entries. `split` drops trailing empty strings, so
        // "a,b," gives ["a", "b"].
        return value == null || value.isEmpty() ? new String[0] : value.split(",");
    }

    /** Runs the main looper (and its delayed work) while background work comes back to it. */
    private static void settle() throws InterruptedException {
        // Thirty rounds each advance the main looper clock by 100 ms (3 s in all) and sleep 20 ms
        // of real time. This lets background threads post their results between rounds.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private void click(String name) {
        // A shown view wins; only when none is found is the name tried as a menu item.
        View v = find(name);
        if (v != null) {
            v.performClick();
            return;
        }
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        // An id of 0 means no resource has this name. `clickMenuItem` returning false means no
        // menu item took the click.
        if (id == 0 || !shadowOf(activity).clickMenuItem(id)) {
            throw new AssertionError("nothing to tap with id " + name);
        }
    }

    /** The shown view with this id name, in the topmost window that has one. */
    private View find(String name) {
        // Unknown names give 0 and end as null, not as an exception.
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        if (id == 0) {
            return null;
        }
        View[] roots = roots();
        // Walks from the last root to the first, so a window added later, such as a dialog, is
        // searched before the activity's.
        for (int i = roots.length - 1; i >= 0; i--) {
            View v = roots[i].findViewById(id);
            // `isShown` also requires every ancestor to be visible, so views under a hidden parent
            // are passed over.
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    private static View[] roots() {
        // Collects the root view of each window currently added, in the order their names are
        // returned.
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        String[] names = wm.getViewRootNames();
        View[] roots = new View[names.length];
        for (int i = 0; i < names.length; i++) {
            roots[i] = wm.getRootView(names[i]);
        }
        return roots;
    }

    private void print(String title) {
        System.out.println(title);
        // Always the first activity; a screen started later is reported only through the [started]
        // line.
        Activity top = activity;
        if (activity.isFinishing()) {
            System.out.println("(the activity is finishing)");
        }
        // A title is read only from an AppCompat activity that has a support action bar; otherwise
        // nothing is printed.
        CharSequence bar = top instanceof android.support.v7.app.AppCompatActivity
                && ((android.support.v7.app.AppCompatActivity) top).getSupportActionBar() != null
                ? ((android.support.v7.app.AppCompatActivity) top).getSupportActionBar().getTitle() : null;
        if (bar != null) {
            System.out.println("[action bar] " + bar);
        }
        for (View root : roots()) {
            printTree(root);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("[toast] " + toast);
        }
        lastToast = toast;
        // Robolectric removes the intent it returns, so each started activity is printed at one
        // `print` only.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            System.out.println("[started] " + next.getComponent().getClassName());
        }
    }

    private void printTree(View v) {
        // A hidden view skips its whole subtree.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString();
            // An empty field shows its hint in brackets. For example, an empty email field with
            // hint "Email" prints "...: [Email]".
            if (text.isEmpty() && t.getHint() != null) {
                text = "[" + t.getHint() + "]";
            }
            // Views with neither text nor an id are left out. Newlines become spaces so each view
            // stays on one line.
            if (!text.isEmpty() || v.getId() != View.NO_ID) {
                System.out.println(v.getClass().getSimpleName() + idName(v) + ": " + text.replace('\n', ' '));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                printTree(g.getChildAt(i));
            }
        }
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) {
            return "";
        }
        try {
            // Ids not defined in resources make this throw, and such views then print with no
            // name.
            return " #" + v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return "";
        }
    }
}
