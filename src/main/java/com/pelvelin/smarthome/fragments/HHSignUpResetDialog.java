/*
 * Shows a full-screen notice after sign-up that asks the user to check their email, with the app
 * name put into the tip text. newInstance stores the user name in the arguments, and onCreate
 * reads it back. The resend link asks the login manager to resend the confirmation email using the
 * session's registration template. The Continue button and the back key both go through dismiss(),
 * which passes the user name to the ContinueHandlerListener. Callers must set that listener before
 * the dialog can be dismissed.
 */
package com.pelvelin.smarthome.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.aylasdk.AylaAPIRequest;
import com.mitenia.aylasdk.AylaEmailTemplate;
import com.mitenia.aylasdk.MiteNia;
import com.mitenia.aylasdk.error.AylaError;
import com.mitenia.aylasdk.error.ErrorListener;
import com.pelvelin.smarthome.HHErrorUtils;
import com.pelvelin.smarthome.HHMainActivity;
import com.sunvalley.sunhome.R;

public class HHSignUpResetDialog extends DialogFragment {
    private TextView srt_showtipsTv,srt_resendbtn;
    private Button srt_continuebtn;
    private ImageView srt_showiconiv;
    public static final String SIGNUPRESET ="SIGNUPRESET" ;
    /**
     * Argument key: newInstance writes the user name under it, and onCreate reads it.
     */
    public static final String SUUSERNAME = "SUUSERNAME";
    private ContinueHandlerListener _continueHandlerListener;
    private Activity activity;
    /**
     * The framework re-creates fragments through this constructor, which is why the user name
     * travels in the arguments. The listener is not in the arguments, so a re-created dialog has
     * none until set_nextHandlerListener is called again.
     */
    public HHSignUpResetDialog() {
        // Required empty public constructor
    }

    public ContinueHandlerListener getListener() {
        return _continueHandlerListener;
    }

    public void set_nextHandlerListener(ContinueHandlerListener _nextHandlerListener) {
        this._continueHandlerListener = _nextHandlerListener;
    }
    public static HHSignUpResetDialog newInstance(String username) {
        HHSignUpResetDialog dialog = new HHSignUpResetDialog();
        Bundle bundle = new Bundle();
        bundle.putString(SUUSERNAME,username);
        dialog.setArguments(bundle);
        return dialog;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A normal style with the app theme, together with the MATCH_PARENT window size set in
        // onCreateView, makes the dialog fill the screen.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);

        // Requires arguments set by newInstance; without them getArguments() is null and this line
        // throws.
        mUserName =getArguments().getString(SUUSERNAME);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requestFeature must come before the dialog's content is set, so it runs before the view
        // is inflated and returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.hh_layout_signup_resettips,container,false);
        ViewGroup.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // getAttributes() returns a WindowManager.LayoutParams, so the cast back is valid.
        // setAttributes applies the full-screen width and height.
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams)lp);

        srt_showiconiv = (ImageView)view.findViewById(R.id.srt_showiconiv);
        srt_showiconiv.setImageResource(R.drawable.icon_sunhome);
        srt_showtipsTv =(TextView) view.findViewById(R.id.srt_showtipsTv);
        srt_continuebtn = (Button)view.findViewById(R.id.srt_continuebtn);
        srt_resendbtn =(TextView)view.findViewById(R.id.srt_resendbtn);

        String appname =getContext().getString(R.string.app_sunhome_name);
        // Every "%@" in the tip string is replaced with the app name.
        String resetTips =getContext().getString(R.string.signUp_MSG_resetEmailTips).replace("%@",appname);
        srt_showtipsTv.setText(resetTips);
        // Adds the underline flag with OR, so the paint's other flags are kept.
        srt_resendbtn.getPaint().setFlags(srt_resendbtn.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        srt_continuebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        srt_resendbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 onResendEmail();
            }
        });
        // Handling back here sends it through this class's dismiss(), so the listener runs on back
        // as well as on Continue. Returning true consumes the key.
        this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        return view;
    }
    private void  onResendEmail(){
        AMAPCore.SessionParameters sessionParameters=AMAPCore.sharedInstance().getSessionParameters();
        AylaEmailTemplate emailTemplate = new AylaEmailTemplate();
        emailTemplate.setEmailTemplateId(sessionParameters.registrationEmailTemplateId);
        emailTemplate.setEmailBodyHtml(sessionParameters.registrationEmailBodyHTML);
        emailTemplate.setEmailSubject(sessionParameters.registrationEmailSubject);
        // The application context is taken before the request, so the toasts do not depend on the
        // dialog still being attached when a callback arrives.
        final Context appContext = getActivity().getApplicationContext();
        // Sends the stored user name from the arguments, not anything typed in this dialog.
        MiteNia.sharedInstance().getLoginManager().resendConfirmationEmail(mUserName, emailTemplate, new Response.Listener<AylaAPIRequest.EmptyResponse>() {
            @Override
            public void onResponse(AylaAPIRequest.EmptyResponse response) {
                Toast.makeText(appContext, R.string.signIn_MSG_resendSuccess, Toast.LENGTH_LONG).show();
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                Toast.makeText(
                        HHMainActivity.getInstance(),

                        HHErrorUtils.getUserMessage(appContext, error, R.string.error_account_confirm_failed),
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Every dismissal path reaches the listener. In HHSignUpFragment the listener closes the
     * sign-up screen with the dialog.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after super.dismiss(), so the dialog is already being removed when the listener
        // pops the sign-up screen.
        _continueHandlerListener.continueHandle(mUserName);
    }
    /**
     * The default is replaced in onCreate by the value from the arguments.
     */
    private String mUserName="";
    public interface ContinueHandlerListener{
        public void continueHandle(String userName);
    }
}
