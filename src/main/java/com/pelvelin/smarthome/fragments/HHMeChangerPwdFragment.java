/*
 * Lets a signed-in user change their account password, sign out, or show and hide the password
 * fields. Each time the screen resumes, it shows a wait dialog and fetches the user profile
 * through the session manager. A successful fetch stores the profile as the current user and
 * clears the new-password fields. The change button runs local checks on the typed text and sends
 * the current and new password only when every check passes; success ends the session and opens
 * the login dialog. All three eye icons share one flag, so tapping any of them toggles every field
 * at once.
 */
package com.pelvelin.smarthome.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.aylasdk.AylaAPIRequest;
import com.mitenia.aylasdk.AylaUser;
import com.mitenia.aylasdk.error.AylaError;
import com.mitenia.aylasdk.error.ErrorListener;
import com.mitenia.aylasdk.util.EmptyListener;
import com.pelvelin.smarthome.HHErrorUtils;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.HHMenuHandler;
import com.pelvelin.smarthome.util.EmojiFilter;
import com.pelvelin.smarthome.util.PwdCheckUtil;
import com.sunvalley.sunhome.R;

/**
 * Fragment that allows the user to change their account password
 */
public class HHMeChangerPwdFragment extends HHAppFragment implements View.OnClickListener {
    private static final String LOG_TAG = "MeChangerPwdFragment";

    /**
     * These three fields and the icons below are bound in onCreateView, so every handler that
     * reads them assumes the view already exists.
     */
    private EditText _oldPassword;
    private EditText _password;
    private EditText _confirmPassword;

    private ImageView pwdiv,newpwdiv, confirmpwdiv;
    /**
     * False means the fields are treated as masked, so the next tap on an eye icon reveals the
     * text.
     */
    private boolean eyeOpen = false;
    public static HHMeChangerPwdFragment newInstance() {
        return new HHMeChangerPwdFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment adds no options menu items of its own.
        setHasOptionsMenu(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.hh_fragment_mechangepwd, container, false);

        // Both buttons and all three eye icons route to this fragment's onClick, which dispatches
        // on the view id.
        v.findViewById(R.id.btnChangePassword).setOnClickListener(this);
        v.findViewById(R.id.btnLogOut).setOnClickListener(this);

        _oldPassword = (EditText) v.findViewById(R.id.etCurrentPassword);
        _password = (EditText) v.findViewById(R.id.etNewPassword);
        _confirmPassword = (EditText)v.findViewById(R.id.etConfirmPassword);
        pwdiv = (ImageView) v.findViewById(R.id.pwdiv);
        newpwdiv = (ImageView) v.findViewById(R.id.newpwdiv);
        confirmpwdiv = (ImageView) v.findViewById(R.id.confirmpwdiv);
        pwdiv.setOnClickListener(this);
        newpwdiv.setOnClickListener(this);
        confirmpwdiv.setOnClickListener(this);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The action bar title is set on every resume, not just once at creation.
        updateActionBarInfo(HHMainActivity.getInstance(), R.string.me_text_changePwd);

        // Fetch the latest user information
        String title = HHMainActivity.getInstance().getResources().getString(R.string.fetching_user_info_title);
        String body = HHMainActivity.getInstance().getResources().getString(R.string.fetching_user_info_body);

        HHMainActivity.getInstance().showWaitDialog(title, body);
        Log.d(LOG_TAG, "user: AylaUser.getInfo started");

        // With no session manager the wait dialog shown above is dismissed before returning.
        if (AMAPCore.sharedInstance().getSessionManager() == null) {
            HHMainActivity.getInstance().dismissWaitDialog();
            return;
        }
        AMAPCore.sharedInstance().getSessionManager().fetchUserProfile(new Response.Listener<AylaUser>() {
            @Override
            public void onResponse(AylaUser response) {
                // The fetched profile is stored before updateFields runs, so anything that reads
                // the current user sees the fresh copy.
                AMAPCore.sharedInstance().setCurrentUser(response);
                updateFields();
                HHMainActivity.getInstance().dismissWaitDialog();
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                // On failure the fields keep whatever the user has typed, and the message falls
                // back to the generic unknown-error string.
                HHMainActivity.getInstance().dismissWaitDialog();
                Toast.makeText(HHMainActivity.getInstance(), HHErrorUtils.getUserMessage(HHMainActivity.getInstance(), error, R.string.unknown_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onPause() {
        // Dismissing here keeps a wait dialog started by onResume or by a password change from
        // outliving the screen.
        HHMainActivity.getInstance().dismissWaitDialog();
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return HHMenuHandler.handleMenuId(item.getItemId());
    }

    private void updateFields() {
        AMAPCore.sharedInstance().getCurrentUser();

        // Only the new and confirm fields are cleared; the current-password field keeps its text.
        _password.setText("");
        _confirmPassword.setText("");
    }

    void onChangePasswordClicked() {

        String currentPassword = _oldPassword.getText().toString();

        String password = _password.getText().toString();
        String confirmPassword = _confirmPassword.getText().toString();
        // The checks run in a fixed order and the first failure returns: empty current password,
        // mismatch, length, pattern, then emoji. For example, "abc" typed twice passes the match
        // check and fails on length, because 3 < 8.
        if(TextUtils.isEmpty(currentPassword)){
            _oldPassword.requestFocus();
            Toast.makeText(HHMainActivity.getInstance(),R.string.reset_MSG_passwordRequired, Toast.LENGTH_SHORT).show();
            return;
        }
        // Two empty fields count as equal here, so empty input reaches the length check below and
        // fails there, because 0 < 8.
        if (!TextUtils.equals(password, confirmPassword)) {
            _password.setText("");
            _confirmPassword.setText("");
            _password.requestFocus();
            Toast.makeText(HHMainActivity.getInstance(), R.string.reset_MSG_passwordNoMatch, Toast.LENGTH_SHORT).show();
            return;
        }

        // Length counts the untrimmed text and must lie between 8 and 65 inclusive. A 65-character
        // password passes and a 66-character one is rejected.
        if((_password.length()<8)||(_password.length()>65)){
            _password.requestFocus();
            Toast.makeText(HHMainActivity.getInstance(),R.string.reset_MSG_passwordTooShort, Toast.LENGTH_SHORT).show();
            return;
        }
        // The pattern and emoji checks look at trimmed text, but the untrimmed text read earlier
        // is what gets sent to the server.
        boolean isPwd =PwdCheckUtil.validatePhonePass(_password.getText().toString().trim());
        if(!isPwd){
            _password.requestFocus();
            // All three new-password failures show the same message resource, so the user cannot
            // tell which rule failed.
            Toast.makeText(getContext(),R.string.reset_MSG_passwordTooShort, Toast.LENGTH_SHORT).show();
            return ;
        }
        boolean isEmj =EmojiFilter.containsEmoji(_password.getText().toString().trim());
        if(isEmj){
            _password.requestFocus();
            Toast.makeText(getContext(),R.string.reset_MSG_passwordTooShort, Toast.LENGTH_SHORT).show();
            return;
        }

        String title = getString(R.string.reset_MSG_updatingProfileTitle);
        String body = getString(R.string.reset_MSG_updatingProfileBody);
        // The wait dialog stays up until the request's error path dismisses it, or until onPause
        // runs.
        HHMainActivity.getInstance().showWaitDialog(title, body);

        // On success the session is shut down and the login dialog is shown in place of this
        // screen, so the user must sign in again. The wait dialog is dismissed only on the error
        // path.
        AMAPCore.sharedInstance().getSessionManager().updatePassword(currentPassword, password, new Response.Listener<AylaAPIRequest.EmptyResponse>() {
            @Override
            public void onResponse(AylaAPIRequest.EmptyResponse response) {
                Toast.makeText(HHMainActivity.getInstance(), R.string.reset_MSG_updatePasswordSuccess, Toast.LENGTH_SHORT).show();
                // One listener that does nothing is passed as both the success and the error
                // callback, so the result of shutting down is not acted on.
                EmptyListener<AylaAPIRequest.EmptyResponse> listener = new EmptyListener<AylaAPIRequest.EmptyResponse>();
                AMAPCore.sharedInstance().getSessionManager().shutDown(listener,listener);
                // The login dialog opens right after shutDown is requested, without waiting for
                // shutDown to finish.
                HHMainActivity.getInstance().showLoginDialog(true);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                HHMainActivity.getInstance().dismissWaitDialog();
                // The error text falls back to the profile-change error string when no more
                // specific message is available.
                Toast.makeText(getActivity(), HHErrorUtils.getUserMessage(getActivity(), error, R.string.error_changing_profile), Toast.LENGTH_SHORT).show();
            }
        });

    }

    void onLogOutClicked() {
        // Sign-out is handed entirely to the menu handler with the hosting activity.
        HHMenuHandler.signOut(getActivity(), true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnChangePassword:
                onChangePasswordClicked();
                break;

            case R.id.btnLogOut:
                onLogOutClicked();
                break;
            // All three eye icons lead to the same toggle, so whichever icon is tapped, every
            // field and icon changes state.
            case R.id.pwdiv:
                showEDChange();
                break;
            case R.id.newpwdiv:
                showEDChange();
                break;
            case R.id.confirmpwdiv:
                showEDChange();
                break;
        }
    }

    // Toggles visibility of all three password fields together
    private void showEDChange(){
        // When the text is visible, each field is switched back to a masked password input type
        // and every icon shows the hide image. Otherwise all fields switch to the visible-password
        // type and every icon shows the show image, and the flag flips to match.
        if(eyeOpen){
            _oldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            _password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            _confirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            pwdiv.setImageResource(R.drawable.hh_pwhide);
            newpwdiv.setImageResource(R.drawable.hh_pwhide);
            confirmpwdiv.setImageResource(R.drawable.hh_pwhide);
            eyeOpen = false;
        }else{
            _oldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            _password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            _confirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            pwdiv.setImageResource(R.drawable.hh_pwshow);
            newpwdiv.setImageResource(R.drawable.hh_pwshow);
            confirmpwdiv.setImageResource(R.drawable.hh_pwshow);
            eyeOpen = true;
        }
    }


}
