/*
 * Collects sign-up details, checks the email and password locally, and registers a new user
 * through the login manager, using the registration email template from the shared session
 * parameters. The user's first and last names come from the email, not from form fields. When the
 * request succeeds, the callback posts to the main thread to open HHSignUpResetDialog for the new
 * user's email. Dismissing that dialog calls continueHandlerListener, which stores the user name
 * for getUserName() and pops the back stack. The fragment also sets up the tappable privacy-policy
 * text and one show/hide toggle for both password fields.
 */
package com.pelvelin.smarthome.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.mitenia.agilelink.ErrorUtils;
import com.mitenia.agilelink.MainActivity;
import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.aylasdk.AylaAPIRequest;
import com.mitenia.aylasdk.AylaEmailTemplate;
import com.mitenia.aylasdk.MiteNia;
import com.mitenia.aylasdk.AylaUser;
import com.mitenia.aylasdk.error.AylaError;
import com.mitenia.aylasdk.error.ErrorListener;
import com.pelvelin.smarthome.HHErrorUtils;
import com.pelvelin.smarthome.HHPrivacyPolicyTermsActivity;
import com.pelvelin.smarthome.MultiRegionViewHandler;
import com.pelvelin.smarthome.util.EmojiFilter;
import com.pelvelin.smarthome.util.PwdCheckUtil;
import com.sunvalley.sunhome.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides UI for signing up as a new user to the Ayla Agile Link service
 */
public class HHSignUpFragment extends HHAppFragment implements View.OnClickListener {

    /**
     * Layout inflated by onCreateView; it is a protected non-final field, so a subclass can assign
     * another layout before the view is created.
     */
    protected int FRAGMENT_RESOURCE_ID = R.layout.hh_sign_up;

    private EditText password;
    private EditText confirm;
    private EditText email;
    private EditText firstName;
    private EditText lastName;
    private EditText country;
    private EditText zip;
    private EditText phone;
    /**
     * Its text is passed unchanged to setAylaDevKitNum when the user is built.
     */
    private EditText evb;

    /**
     * Holds the dialog opened most recently by showResetDialog; continueHandlerListener sets it
     * back to null when that dialog is dismissed.
     */
    HHSignUpResetDialog hhSignUpResetDialog;

    ProgressBar progress;

    private View mView;

    private ImageView passwordIv, confirmpwdiv;
    /**
     * One flag for both password fields: false means both are masked. Each toggle flips both
     * fields together, so they always match.
     */
    private boolean eyeOpen = false;
    private TextView signUp_resetEmailtv;
    public static HHSignUpFragment newInstance() {
        HHSignUpFragment fragment = new HHSignUpFragment();

        Bundle bundle = new Bundle();
        // Attaching an empty bundle means getArguments() returns a bundle rather than null.
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host activity to be an AppCompatActivity; any other host throws
        // ClassCastException here.
        updateActionBarInfo((AppCompatActivity) getActivity(), R.string.signIn_text_signUp);
        mView = inflater.inflate(FRAGMENT_RESOURCE_ID, container, false);

        initView(mView);

        return mView;
    }

    protected void initView(View mView) {
        password = (EditText) mView.findViewById(R.id.etPassword);
        confirm = (EditText) mView.findViewById(R.id.etConfirmPassword);
        email = (EditText) mView.findViewById(R.id.etEmail);
        firstName = (EditText) mView.findViewById(R.id.etFirstName);
        lastName = (EditText) mView.findViewById(R.id.etLastName);
        country = (EditText) mView.findViewById(R.id.etCountry);
        zip = (EditText) mView.findViewById(R.id.etZipCode);
        phone = (EditText) mView.findViewById(R.id.etPhoneNumber);
        evb = (EditText) mView.findViewById(R.id.etEvbNumber);
        progress = (ProgressBar) mView.findViewById(R.id.pbProgressBar);

        mView.findViewById(R.id.btnSignUp).setOnClickListener(this);
        mView.findViewById(R.id.imageViewConnected).setOnClickListener(this);
        signUp_resetEmailtv = (TextView)mView.findViewById(R.id.signUp_resetEmailtv);
        // Agree policy
        TextView validInfoTv = (TextView)mView.findViewById(R.id.ar_vaild_infotv);
        String agreeString = getContext().getString(R.string.signIn_text_agreeHaveRead);
        // Pads the policy text with a space on each side and replaces every "%@" with the app
        // name, so the span range below covers exactly this part. Example: a 10-char agree text
        // plus a 16-char policy part gives the range 10 to 26, the end of the string.
        String policyString = " " + (getContext().getString(R.string.signIn_text_privacyPolicy) + " ").replace("%@", getContext().getString(R.string.app_sunhome_name));
        String InfoString = agreeString + policyString;
        SpannableString privacyspanStr = new SpannableString(InfoString);

        privacyspanStr.setSpan(new ClickableSpan() {
            @Override//跳转到隐私条款界面
            public void onClick(View widget) {
                Intent privacyIntent = new Intent(getActivity(),HHPrivacyPolicyTermsActivity.class);
                getActivity().startActivity(privacyIntent);
            }
        }, agreeString.length(), agreeString.length() + policyString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Colours the same range as the ClickableSpan, so only the tappable policy part shows the
        // theme colour.
        privacyspanStr.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.app_theme_primary)), agreeString.length(), agreeString.length() + policyString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, and the
        // policy link would not respond.
        validInfoTv.setMovementMethod(LinkMovementMethod.getInstance());
        validInfoTv.setText(privacyspanStr);
   // 是否显示密码
        passwordIv=(ImageView)(mView.findViewById(R.id.passwordIv));
        confirmpwdiv=(ImageView)(mView.findViewById(R.id.confirmpwdiv));
        // Both icons call the same toggle, so tapping either one switches both fields.
        passwordIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEDChange();
            }
        });
        confirmpwdiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEDChange();
            }
        });


        // Hide the reset email link
        signUp_resetEmailtv.setVisibility(View.GONE);
        // Runs the same email regex as sign-up and opens the dialog only when the address matches.
        signUp_resetEmailtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String emailStr = email.getText().toString().trim();
                if(EmailFormat(emailStr)) {
                    showResetDialog(emailStr);
                }else{
                    Toast.makeText(getContext(), R.string.signUp_text_emailIncorrect, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        });

        // Hide the region selector
        MultiRegionViewHandler multiRegionViewHandler = new MultiRegionViewHandler(mView.getContext(),this.mView);
        multiRegionViewHandler.getSl_rl().setVisibility(View.GONE);
    }

    /**
     * Creates a new dialog on each call and replaces the field. The listener is attached before
     * show() because the dialog's dismiss() calls it directly.
     */
    private void showResetDialog(String emailStr) {
        hhSignUpResetDialog = HHSignUpResetDialog.newInstance(emailStr);
        hhSignUpResetDialog.set_nextHandlerListener(continueHandlerListener);
        hhSignUpResetDialog.show(getFragmentManager(),"Reset");
    }

    /**
     * Called from the dialog's dismiss(). It stores the user name for getUserName() and closes the
     * sign-up screen, back to the sign-in screen.
     */
    HHSignUpResetDialog.ContinueHandlerListener continueHandlerListener  = new HHSignUpResetDialog.ContinueHandlerListener() {
        @Override
        public void continueHandle(String userName) {
            hhSignUpResetDialog =null;
            mUserName = userName;
            getFragmentManager().popBackStack();
        }
    };

    /**
     * Checks run in a fixed order. The first one that fails shows one toast and returns, so no
     * request is sent.
     */
    void onButtonSignUpClicked() {

        getContext().getResources();

        String emailStr = email.getText().toString().trim();
        if(!EmailFormat(emailStr)) {
            Toast.makeText(getContext(), R.string.signUp_text_emailIncorrect, Toast.LENGTH_SHORT).show();
            return;
        }

        // Runs before the length check, so an empty field gets the "required" message instead of
        // "too short".
        if(password.getText().toString().length()==0) {
            Toast.makeText(getContext(), R.string.reset_MSG_passwordRequired, Toast.LENGTH_SHORT).show();
            return;
        }
        // Counts the untrimmed text and accepts lengths 8 to 65 inclusive: 7 or 66 characters
        // fail, 8 and 65 pass. A password that is too long shows the "too short" message too.
        if (password.getText().length() < 8 || password.getText().length() > 65) {
            Toast.makeText(getContext(), R.string.reset_MSG_passwordTooShort, Toast.LENGTH_LONG).show();
            return;
        }

        // PwdCheckUtil checks the trimmed password, but the length check, the match check and the
        // value sent all use the untrimmed text.
        if(!PwdCheckUtil.validatePhonePass(password.getText().toString().trim())){
            Toast.makeText(getContext(), R.string.reset_MSG_passwordTooShort, Toast.LENGTH_SHORT).show();
            return;
        }

        // password content
        if(!PwdCheckUtil.validatePhonePass(password.getText().toString().trim())){
            Toast.makeText(getContext(), R.string.reset_MSG_passwordTooShort, Toast.LENGTH_SHORT).show();
            return;
        }

        // Compares the raw strings, so a trailing space in only one of the two fields makes the
        // match fail.
        if (!password.getText().toString().equals(confirm.getText().toString())) {
            Toast.makeText(getContext(), R.string.reset_MSG_passwordNoMatch, Toast.LENGTH_SHORT).show();
            return;
        }

        // Emoji check
        if(EmojiFilter.containsEmoji(password.getText().toString().trim())){
            Toast.makeText(getContext(), R.string.reset_MSG_passwordTooShort, Toast.LENGTH_SHORT).show();
            return;
        }

        String user=emailStr;
        String firstName=user;
        String lastName=user.split("@")[0];
        
        // A user to sign up:
        AylaUser user2 = new AylaUser();
        user2.setEmail(emailStr);
        user2.setPassword(password.getText().toString());
        user2.setFirstname(firstName);
        user2.setLastname(lastName);
        user2.setCountry(country.getText().toString());
        user2.setZip(zip.getText().toString());
        user2.setPhone(phone.getText().toString());
        user2.setAylaDevKitNum(evb.getText().toString());

        // The error callback hides the bar again. The success path leaves it visible and opens the
        // dialog instead.
        progress.setVisibility(View.VISIBLE);

        AMAPCore.SessionParameters sessionParameters = AMAPCore.sharedInstance().getSessionParameters();
        AylaEmailTemplate emailTemplate = new AylaEmailTemplate();
        // The same three template values are read again by both resend methods, so the
        // confirmation email matches the first one.
        emailTemplate.setEmailSubject(sessionParameters.registrationEmailSubject);
        emailTemplate.setEmailTemplateId(sessionParameters.registrationEmailTemplateId);
        emailTemplate.setEmailBodyHtml(sessionParameters.registrationEmailBodyHTML);
        MiteNia.sharedInstance().getLoginManager().signUp(user2, emailTemplate, new Response.Listener<AylaUser>() {
            @Override
            public void onResponse(final AylaUser finalUser) {
                // Posting to the main looper makes sure the dialog transaction runs on the UI
                // thread, whatever thread delivers the response.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showResetDialog(finalUser.getEmail());
                    }
                });
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                progress.setVisibility(View.INVISIBLE);
                // HHErrorUtils turns the AylaError into a user-facing string, which is shown as a
                // long toast.
                String msg = HHErrorUtils.getUserMessage(getContext(), error);
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    void onImageViewConnectedClicked() { }

    private void onResendEmail() {
        // Send verification message again just in case email confirmation failed
        EditText email = (EditText)mView.findViewById(R.id.etEmail);
        AMAPCore.SessionParameters sessionParameters = AMAPCore.sharedInstance().getSessionParameters();
        AylaEmailTemplate emailTemplate = new AylaEmailTemplate();
        emailTemplate.setEmailTemplateId(sessionParameters.registrationEmailTemplateId);
        emailTemplate.setEmailBodyHtml(sessionParameters.registrationEmailBodyHTML);
        emailTemplate.setEmailSubject(sessionParameters.registrationEmailSubject);
        MiteNia.sharedInstance().getLoginManager().resendConfirmationEmail(email.getText().toString(), emailTemplate, new Response.Listener<AylaAPIRequest.EmptyResponse>() {

            @Override
            public void onResponse(AylaAPIRequest.EmptyResponse response) {
                Toast.makeText(getContext(), R.string.email_confirmation_sent, Toast.LENGTH_LONG).show();
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                Toast.makeText(
                        MainActivity.getInstance(),
                        ErrorUtils.getUserMessage(getContext(), error, R.string.error_account_confirm_failed),
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Returns null until continueHandlerListener has run after the dialog is dismissed.
     */
    public String getUserName() {
        return mUserName;
    }
    private String mUserName;

    @Override
    public void onClick(View view) {
        // Only the sign-up button and the imageViewConnected view are handled; clicks from any
        // other view id do nothing.
        switch (view.getId()) {
            case R.id.btnSignUp:
                onButtonSignUpClicked();
                break;
            case R.id.imageViewConnected:
                onImageViewConnectedClicked();
                break;
        }
    }

    private boolean EmailFormat(String emailStr) {
        // Compiles the pattern on every call. matches() needs the whole string to fit, and the
        // leading and trailing \s* allow surrounding spaces.
        Pattern pattern= Pattern.compile(REGEX_EMAIL);
        Matcher matcher = pattern.matcher(emailStr);
        return matcher.matches();
    }
    private static final String REGEX_EMAIL = "^\\s*\\w[\\w-]*(?:\\.[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";


    public interface SignUpListener {
        public void signUpSucceeded(AylaUser newUser);
    }

    public void setSignUpListener(SignUpListener listener) {
    }

    /**
     * 是否显示密码
     */
    private void showEDChange(){
        // When shown, both fields go back to TYPE_TEXT_VARIATION_PASSWORD with the hh_pwhide icon;
        // otherwise they switch to VISIBLE_PASSWORD with hh_pwshow, and the flag flips to match.
        if(eyeOpen){
            password.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_PASSWORD);
            confirm.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_PASSWORD);

            passwordIv.setImageResource(R.drawable.hh_pwhide);
            confirmpwdiv.setImageResource(R.drawable.hh_pwhide);
            eyeOpen = false;
        }else{
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            confirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            passwordIv.setImageResource(R.drawable.hh_pwshow);
            confirmpwdiv.setImageResource(R.drawable.hh_pwshow);

            eyeOpen = true;
        }
    }
}
