/*
 * Shows the app's preference screen in this activity's content area. It offers a log-out entry
 * that signs the user out, and a fingerprint checkbox whose change handler asks for the password
 * and stores it through PasswordCrypt. The fingerprint checkbox is looked up and removed from the
 * visible screen before its change listener is attached. Leaving the screen, by the up arrow or
 * the back key, first calls setFromSettingsActivity on HHMainActivity.
 */
package com.pelvelin.smarthome;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.mitenia.agilelink.fragments.FingerprintUiHelper;
import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.agilelink.util.PasswordCrypt;
import com.sunvalley.sunhome.R;

public class HHFingerPrintSettingsActivity extends AppCompatActivity {
    Toolbar _toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setElevation(0);

        // PreferenceFragment is a framework fragment, so it goes through getFragmentManager rather
        // than the support manager.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment()).commit();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            // Returning true marks the up-arrow press as handled.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Notifies the main activity before the default back handling finishes this one.
        HHMainActivity.getInstance().setFromSettingsActivity();
        super.onBackPressed();
    }

    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Preferences are found by keys taken from string resources, so the keys in the XML
            // must equal those resource strings.
            addPreferencesFromResource(R.xml.hh_preferences);
            getPreferenceManager()
                    .findPreference(getString(R.string.App_BTN_logOut))
                    .setOnPreferenceClickListener(
                            new Preference.OnPreferenceClickListener() {
                                @Override
                                public boolean onPreferenceClick(Preference preference) {
                                    onLogOutClicked(getActivity());
                                    // Returning false lets the default click handling still run
                                    // after the sign-out call.
                                    return false;
                                }
                            });

            final CheckBoxPreference fingerprintPreference =
                    (CheckBoxPreference)
                            getPreferenceManager()
                                    .findPreference(
                                            getString(R.string.setting_text_useFingerprintToAuthenticate));
            // The preference object is still held in the local variable and receives the change
            // listener below.
            getPreferenceScreen().removePreference(fingerprintPreference);

            fingerprintPreference.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object o) {
                            // Boolean.valueOf accepts "true" in any letter case. Every other text
                            // counts as false.
                            boolean newValue = Boolean.valueOf(o.toString());
                            if (newValue) {
                                // Returning false rejects the change, so the box stays unchecked
                                // when fingerprint sign-in is not available.
                                if (!FingerprintUiHelper.isFingerprintAuthAvailable()) {
                                    String message =
                                            HHMainActivity.getInstance()
                                                    .getString(R.string.fingerprint_not_available);
                                    Toast.makeText(AMAPCore.sharedInstance().getContext(), message, Toast.LENGTH_LONG)
                                            .show();
                                    return false;
                                }
                                // The change is still accepted, so the box becomes checked while
                                // the dialog is open. OK with an empty password unchecks it again.
                                displayPasswordDialog(fingerprintPreference, getActivity());
                            }
                            // Unchecking is accepted without any prompt.
                            return true;
                        }
                    });
        }
    }

    private static void onLogOutClicked(Activity activity) {
        HHMenuHandler.signOut(activity, true);
    }

    /**
     * Builds a password dialog that cannot be cancelled and has only an OK button. Its handler
     * either unchecks the box or saves the encrypted password.
     */
    private static void displayPasswordDialog(
            final CheckBoxPreference fingerprintPreference, final Activity activity) {
        LayoutInflater factory = activity.getLayoutInflater();
        View view1 = factory.inflate(R.layout.layout_password_dialog, null);

        final EditText etPassword = (EditText) view1.findViewById(R.id.et_password);
        final CheckBox cbShowPassword = (CheckBox) view1.findViewById(R.id.cb_show_password);
        cbShowPassword.setOnCheckedChangeListener(
                new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // A null transformation shows the typed text. The password transformation
                        // masks it again.
                        if (isChecked) {
                            etPassword.setTransformationMethod(null);
                        } else {
                            etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        }
                    }
                });
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(HHMainActivity.getInstance().getString(R.string.password));
        dialogBuilder.setView(view1);
        // With cancelling off and no negative button, OK is the only way to close the dialog.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(
                android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String password = etPassword.getText().toString();
                        // An empty password unchecks the box and shows a toast. A false result
                        // from encryptAndSave only shows a toast and leaves the box checked.
                        if (TextUtils.isEmpty(password)) {
                            fingerprintPreference.setChecked(false);
                            Toast.makeText(
                                    AMAPCore.sharedInstance().getContext(),
                                    HHMainActivity.getInstance().getString(R.string.amap_password_required),
                                    Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            boolean isAuthenticate =
                                    PasswordCrypt.encryptAndSave(activity, password);
                            if (!isAuthenticate) {
                                Toast.makeText(
                                        AMAPCore.sharedInstance().getContext(),
                                        HHMainActivity.getInstance().getString(R.string.password_encrypt_failed),
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                        }
                    }
                });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }
}
