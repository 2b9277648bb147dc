/*
 * Drives sign-in and the tabbed home screen on top of MainActivity's fragment stack. mSignedIn and
 * mCurrentTab decide what the bottom bar shows. Both are saved across recreation, and each path
 * that changes the root fragment, the back stack or the no-devices mode ends in updateBottomBar.
 * Sign-in runs from showLoginDialog to signIn, then the login manager, then fetchUserProfile, then
 * signInSucceeded, which shows the device list and starts AutoLoginHandler. A failure leaves the
 * user on the sign-in screen with a toast. The nested HHSignInFragment checks what was typed and
 * calls back into the running activity through getInstance.
 */
package com.pelvelin.smarthome;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.mitenia.agilelink.MainActivity;
import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.agilelink.util.PasswordCrypt;
import com.mitenia.aylasdk.AylaAPIRequest;
import com.mitenia.aylasdk.AylaSessionManager;
import com.mitenia.aylasdk.AylaUser;
import com.mitenia.aylasdk.MiteNia;
import com.mitenia.aylasdk.error.AylaError;
import com.mitenia.aylasdk.error.ErrorListener;
import com.pelvelin.smarthome.fragments.HHAddDeviceSDTFragment;
import com.pelvelin.smarthome.fragments.HHAllDevicesFragment;
import com.pelvelin.smarthome.fragments.HHAppFragment;
import com.pelvelin.smarthome.fragments.HHMeFragment;
import com.pelvelin.smarthome.fragments.HHScenesSmartFragment;
import com.pelvelin.smarthome.fragments.HHSignUpFragment;
import com.pelvelin.smarthome.fragments.adapters.HHVoiceControlWizardAdapter;
import com.pelvelin.smarthome.handler.AutoLoginHandler;
import com.pelvelin.smarthome.handler.LoginSaveUserHandler;
import com.pelvelin.smarthome.handler.RequireLoginHandler;
import com.sunvalley.sunhome.R;

/**
 * The launcher. Signed out it shows the sign-in screen; signed in, the home screen: the device
 * list, the Smart screen and the Me screen, chosen with the bottom bar.
 */
public class HHMainActivity extends MainActivity implements View.OnClickListener {

    /**
     * This code is below 1 << 16, so its result passes through onActivityResult on to the fragment
     * being shown.
     */
    public static final int REQUEST_VOICE_GUIDE = 100;

    /**
     * These are the tab ids held in mCurrentTab and in the saved state. showTab treats any value
     * other than TAB_SMART and TAB_ME as the device list.
     */
    private static final int TAB_DEVICES = 0;
    private static final int TAB_SMART = 1;
    private static final int TAB_ME = 2;
    private static final String STATE_SIGNED_IN = "signedIn";
    private static final String STATE_TAB = "tab";

    private View mBottomBar;
    private Button mTabDevices;
    private Button mTabSmart;
    private Button mTabMe;
    private TextView mNoDevicesHint;

    /**
     * This is true once the home screen has been shown, after a sign-in or a reused session. It is
     * false while the sign-in screen is up.
     */
    private boolean mSignedIn;
    private int mCurrentTab = TAB_DEVICES;
    /**
     * Set by setFromSettingsActivity and cleared at the next onResume, so the session check there
     * runs only once per return from settings.
     */
    private boolean mFromSettingsActivity;

    /**
     * The cast assumes that the MainActivity now running is this class. The sign-in fragment
     * reaches the activity only through this method.
     */
    public static HHMainActivity getInstance() {
        return (HHMainActivity) MainActivity.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBottomBar = findViewById(R.id.start_bottom_bar);
        mTabDevices = (Button) findViewById(R.id.start_tab_devices);
        mTabSmart = (Button) findViewById(R.id.start_tab_smart);
        mTabMe = (Button) findViewById(R.id.start_tab_me);
        mNoDevicesHint = (TextView) findViewById(R.id.start_nodevices_hint);
        // All four views share this activity as their listener; onClick tells them apart by view
        // id.
        mTabDevices.setOnClickListener(this);
        mTabSmart.setOnClickListener(this);
        mTabMe.setOnClickListener(this);
        mNoDevicesHint.setOnClickListener(this);

        if (savedInstanceState == null) {
            // A session that is still open (the app was only closed) is used again, unless the
            // user asked to sign in on every start.
            showLoginDialog(false);
        } else {
            // Recreated: the fragments come back by themselves
            mSignedIn = savedInstanceState.getBoolean(STATE_SIGNED_IN);
            mCurrentTab = savedInstanceState.getInt(STATE_TAB);
            // A View's selected state is not restored on recreation, so the bar is redrawn from
            // the restored fields.
            updateBottomBar();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_SIGNED_IN, mSignedIn);
        outState.putInt(STATE_TAB, mCurrentTab);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mFromSettingsActivity) {
            mFromSettingsActivity = false;
            // Signed out in the settings screen: ask for the sign-in again
            if (mSignedIn && AMAPCore.sharedInstance().getSessionManager() == null) {
                // Passing true skips both the open session and the saved password, so the user
                // must type their password again.
                showLoginDialog(true);
            }
        }
    }

    /**
     * A result for a screen that a fragment started through this activity (not through its own
     * startActivityForResult) goes on to the shown fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getCurrentFragment();
        // The support library puts a fragment index in the upper 16 bits of codes that fragments
        // start themselves, and super already routes those. For example, REQUEST_VOICE_GUIDE is
        // 100, and 100 >> 16 is 0, so only codes like it are forwarded here.
        if ((requestCode >> 16) == 0 && fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The settings screen tells that it is closing, so this screen checks the session again. */
    public void setFromSettingsActivity() {
        mFromSettingsActivity = true;
    }

    /**
     * Shows the sign-in screen. Unless disableCachedSignin is set or the user requires a sign-in on
     * every start, an open session is used instead and the device list is shown, or else the
     * remembered user is signed in with the saved password.
     */
    public void showLoginDialog(boolean disableCachedSignin) {
        dismissWaitDialog();
        // For example, when disableCachedSignin is false and the require-login setting is off,
        // cached is true and both the open session and the saved password may be used.
        boolean cached = !disableCachedSignin && !RequireLoginHandler.getInstance().getRequireLogin();
        // With an open session, the sign-in screen is never built.
        if (cached && AMAPCore.sharedInstance().getSessionManager() != null) {
            showDeviceList();
            return;
        }
        mSignedIn = false;
        // The sign-in screen is set before any automatic attempt, so a failed attempt leaves the
        // user on it with the email filled in.
        setRootFragment(new HHSignInFragment());
        updateBottomBar();
        String user = LoginSaveUserHandler.getInstance().getLoginSaveUser();
        // The saved password is read only when cached is true. Otherwise the remembered email is
        // still shown, but nothing signs in automatically.
        String password = cached ? PasswordCrypt.getClearPassword(this) : null;
        // Both values must be non-empty, so a first start with no saved user just waits on the
        // sign-in screen.
        if (!TextUtils.isEmpty(user) && !TextUtils.isEmpty(password)) {
            signIn(user, password);
        }
    }

    /** Shows the home screen's device list, dropping every pushed screen. */
    public void showDeviceList() {
        mSignedIn = true;
        showTab(TAB_DEVICES);
    }

    private void showTab(int tab) {
        // The tab is set before the fragment is swapped, so updateBottomBar marks the new tab as
        // selected.
        mCurrentTab = tab;
        Fragment fragment;
        // A new fragment is built on every call, even when the current tab is tapped again, so
        // that tab reloads from scratch.
        if (tab == TAB_SMART) {
            fragment = HHScenesSmartFragment.newInstance();
        } else if (tab == TAB_ME) {
            fragment = HHMeFragment.newInstance();
        } else {
            fragment = HHAllDevicesFragment.newInstance();
        }
        setRootFragment(fragment);
        updateBottomBar();
    }

    @Override
    public void setNoDevicesMode(boolean noDevicesMode) {
        // The bar is redrawn after super, so the no-devices hint reflects the mode just passed in.
        super.setNoDevicesMode(noDevicesMode);
        updateBottomBar();
    }

    @Override
    protected void onBackStackChangedHandler() {
        super.onBackStackChangedHandler();
        // Pushing a screen hides the bar, and popping back to the root shows it again.
        updateBottomBar();
    }

    /** The bottom bar (and the no-devices hint) show only on the signed-in home screen. */
    private void updateBottomBar() {
        // For example, when signed in with one pushed screen, the count is 1, home is false and
        // the bar is gone.
        boolean atRoot = getSupportFragmentManager().getBackStackEntryCount() == 0;
        boolean home = mSignedIn && atRoot;
        mBottomBar.setVisibility(home ? View.VISIBLE : View.GONE);
        // The hint shows only when all three hold: the home screen is shown, the devices tab is
        // selected and no-devices mode is on.
        mNoDevicesHint.setVisibility(home && mCurrentTab == TAB_DEVICES && _noDevicesMode ? View.VISIBLE : View.GONE);
        mTabDevices.setSelected(mCurrentTab == TAB_DEVICES);
        mTabSmart.setSelected(mCurrentTab == TAB_SMART);
        mTabMe.setSelected(mCurrentTab == TAB_ME);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.start_tab_devices) {
            showTab(TAB_DEVICES);
        } else if (id == R.id.start_tab_smart) {
            showTab(TAB_SMART);
        } else if (id == R.id.start_tab_me) {
            showTab(TAB_ME);
        } else if (id == R.id.start_nodevices_hint) {
            // The add-device screen is pushed above the home screen; the back-stack change that
            // follows hides the bar.
            pushFragment(HHAddDeviceSDTFragment.newInstance());
        }
    }

    /** Shows this screen's own texts again in the language just chosen. */
    public void changeLanguage() {
        // These labels are set in code here, so they are reloaded from resources to pick up the
        // new language.
        mTabDevices.setText(R.string.all_devices);
        mTabSmart.setText(R.string.smart_text_smart);
        mTabMe.setText(R.string.menu_text_me);
        mNoDevicesHint.setText(R.string.start_home_noDevices);
        // Invalidating the options menu makes it rebuild, so its titles are re-read in the new
        // language.
        supportInvalidateOptionsMenu();
    }

    /** Opens the voice assistant guide for the chosen assistant (a VoiceControlWizardBean). */
    public void msgHandlerGotoVoiceGuide(Object obj) {
        // Any other kind of object is ignored without feedback.
        if (!(obj instanceof HHVoiceControlWizardAdapter.VoiceControlWizardBean)) {
            return;
        }
        Intent intent = new Intent(this, HHVoiceGuideActivity.class);
        intent.putExtra(HHVoiceGuideActivity.EXTRA_VOICE_CONTROL_TYPE, (HHVoiceControlWizardAdapter.VoiceControlWizardBean) obj);
        // The result comes back with request code 100 and is forwarded to the shown fragment by
        // onActivityResult.
        startActivityForResult(intent, REQUEST_VOICE_GUIDE);
    }

    // Sign-in

    private void signIn(final String email, final String password) {
        // The wait dialog is dismissed on every outcome: in signInSucceeded, which both profile
        // callbacks reach, and in the sign-in error listener.
        showWaitDialog(null, getString(R.string.start_signIn_progress));
        MiteNia.sharedInstance().getLoginManager().signIn(email, password, AMAPCore.DEFAULT_SESSION_NAME,
                new Response.Listener<AylaSessionManager>() {
                    @Override
                    public void onResponse(AylaSessionManager sessionManager) {
                        // The email is remembered only after a successful sign-in. It is what the
                        // sign-in field shows next time.
                        LoginSaveUserHandler.getInstance().saveLoginSaveUser(email);
                        // Kept for signing in at the next start (see showLoginDialog)
                        PasswordCrypt.encryptAndSave(HHMainActivity.this, password);
                        // The profile fetch does not block sign-in. On failure, signInSucceeded
                        // still runs, and the current user is left as it was.
                        sessionManager.fetchUserProfile(new Response.Listener<AylaUser>() {
                            @Override
                            public void onResponse(AylaUser user) {
                                AMAPCore.sharedInstance().setCurrentUser(user);
                                signInSucceeded();
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onErrorResponse(AylaError error) {
                                signInSucceeded();
                            }
                        });
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        dismissWaitDialog();
                        // HHErrorUtils chooses the message for the error and falls back to
                        // unknown_error.
                        Toast.makeText(HHMainActivity.this,
                                HHErrorUtils.getUserMessage(HHMainActivity.this, error, R.string.unknown_error),
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void signInSucceeded() {
        dismissWaitDialog();
        // The device list is shown before AutoLoginHandler starts, so its setup runs with the home
        // screen already up.
        showDeviceList();
        // Sets up the account's scenes (and the default ones on a first sign-in)
        AutoLoginHandler.getInstance().startLogin(this);
    }

    private void requestPasswordReset(final String email) {
        // The same wait dialog is reused. It is closed in both callbacks below.
        showWaitDialog(null, getString(R.string.start_reset_progress));
        // The cloud's own reset email is sent (no app template)
        MiteNia.sharedInstance().getLoginManager().requestPasswordReset(email, null,
                new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                    @Override
                    public void onResponse(AylaAPIRequest.EmptyResponse response) {
                        dismissWaitDialog();
                        // The user stays on the sign-in screen
                        Toast.makeText(HHMainActivity.this, getString(R.string.start_reset_sent, email),
                                Toast.LENGTH_LONG).show();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        dismissWaitDialog();
                        Toast.makeText(HHMainActivity.this,
                                HHErrorUtils.getUserMessage(HHMainActivity.this, error, R.string.unknown_error),
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

    private static boolean isEmail(String email) {
        // A null or empty string is rejected before the pattern is tried. For example, "user@"
        // fails the pattern.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The sign-in screen: email (the last signed-in user is filled in), password, Sign in, and the
     * links to reset the password and to sign up.
     */
    public static class HHSignInFragment extends HHAppFragment implements View.OnClickListener {
        private EditText mEmail;
        private EditText mPassword;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.start_fragment_signin, container, false);
            mEmail = (EditText) view.findViewById(R.id.start_signin_email);
            mPassword = (EditText) view.findViewById(R.id.start_signin_password);
            // The field is filled in on each view creation, with whatever email was last saved
            // after a successful sign-in.
            mEmail.setText(LoginSaveUserHandler.getInstance().getLoginSaveUser());
            view.findViewById(R.id.start_signin_button).setOnClickListener(this);
            view.findViewById(R.id.start_signin_forgot).setOnClickListener(this);
            view.findViewById(R.id.start_signin_signup).setOnClickListener(this);
            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
            // The title is set again on every resume, for example on coming back from the sign-up
            // screen.
            updateActionBarInfo(HHMainActivity.getInstance(), R.string.start_signIn_title);
        }

        @Override
        public void onClick(View v) {
            String email = mEmail.getText().toString().trim();
            int id = v.getId();
            if (id == R.id.start_signin_button) {
                String password = mPassword.getText().toString();
                if (!isEmail(email)) {
                    Toast.makeText(getContext(), R.string.signUp_text_emailIncorrect, Toast.LENGTH_SHORT).show();
                } else if (password.length() == 0) {
                    Toast.makeText(getContext(), R.string.reset_MSG_passwordRequired, Toast.LENGTH_SHORT).show();
                } else {
                    HHMainActivity.getInstance().signIn(email, password);
                }
            } else if (id == R.id.start_signin_forgot) {
                // A reset needs a valid email typed into the field first, or it stops with the
                // same toast as sign-in.
                if (!isEmail(email)) {
                    Toast.makeText(getContext(), R.string.signUp_text_emailIncorrect, Toast.LENGTH_SHORT).show();
                } else {
                    HHMainActivity.getInstance().requestPasswordReset(email);
                }
            } else if (id == R.id.start_signin_signup) {
                // Sign-up is pushed on top of the sign-in screen. mSignedIn stays false, so the
                // bottom bar stays hidden.
                HHMainActivity.getInstance().pushFragment(HHSignUpFragment.newInstance());
            }
        }
    }
}
