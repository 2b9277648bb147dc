/*
 * Full-screen sign-up dialog that checks the email and password fields locally, builds a user from
 * the form and submits it, together with a registration email template, through the login
 * manager's signUp call. onCreate must run first: it binds every field that validation reads and
 * wires the sign-up button, the toolbar back arrow, the two eye icons and a clickable
 * privacy-policy link that starts an activity from the host Activity. On success the caller's
 * SignUpListener gets the created user and the dialog closes. On error the progress bar is hidden
 * and a readable message is toasted. A resend-confirmation request builds its template from the
 * same session parameters.
 */
package com.pelvelin.smarthome.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.pelvelin.smarthome.util.EmojiFilter;
import com.pelvelin.smarthome.util.PwdCheckUtil;
import com.sunvalley.sunhome.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HHSignUpDialog extends Dialog implements View.OnClickListener {

	private EditText password;
	private EditText confirm;
	private EditText email;
	private EditText country;
	private EditText zip;
	private EditText phone;
	private EditText lastName;
	private EditText firstName;
	private EditText evb;
	private ImageView passwordIv;
	private ImageView confirmpwdiv;
	private Toolbar toolbar;
	ProgressBar progress;
	/**
	 * Shared by both eye icons, so the password and confirm fields always switch between hidden
	 * and visible together; it starts false, meaning hidden.
	 */
	private boolean eyeOpen = false;

	public interface SignUpListener {
		void signUpSucceeded(AylaUser user);
	}

	/**
	 * May be null; the success path then neither notifies anyone nor dismisses the dialog.
	 */
	private SignUpListener _signUpListener;
	private Activity activity;

	public HHSignUpDialog(Context context, SignUpListener signUpListener) {
		super(context, R.style.AppTheme);
		_signUpListener = signUpListener;
		// The cast requires the context to be an Activity, or construction throws
		// ClassCastException; the activity is used to start the privacy screen and to show toasts.
		activity = (Activity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hh_sign_up);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.signIn_text_signUp);
		// Stretching the window to match the parent in both directions makes the themed dialog
		// cover the whole screen.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(params);
		password = (EditText) findViewById(R.id.etPassword);
		confirm = (EditText) findViewById(R.id.etConfirmPassword);
		email = (EditText) findViewById(R.id.etEmail);
		firstName = (EditText) findViewById(R.id.etFirstName);
		lastName = (EditText) findViewById(R.id.etLastName);
		country = (EditText) findViewById(R.id.etCountry);
		zip = (EditText) findViewById(R.id.etZipCode);
		phone = (EditText) findViewById(R.id.etPhoneNumber);
		evb = (EditText) findViewById(R.id.etEvbNumber);
		progress = (ProgressBar) findViewById(R.id.pbProgressBar);

		findViewById(R.id.btnSignUp).setOnClickListener(this);
		findViewById(R.id.imageViewConnected).setOnClickListener(this);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HHSignUpDialog.this.dismiss();
			}
		});
		TextView tv_privacy = (TextView) findViewById(R.id.ar_vaild_infotv);
		String str1 = getContext().getString(R.string.signIn_text_agreeHaveRead);
		// The "%@" placeholder in the policy text is swapped for the app name, and the leading
		// space separates it from the agreement text.
		String str2 = " " + (getContext().getString(R.string.signIn_text_privacyPolicy) + " ").replace("%@", getContext().getString(R.string.app_sunhome_name));
		SpannableString sBuilder = new SpannableString(str1 + str2);
		ClickableSpan spanLegal = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent intent = new Intent(HHSignUpDialog.this.activity, HHPrivacyPolicyTermsActivity.class);
				activity.startActivity(intent);
			}
		};
		// Both spans cover only the policy part. For example, if str1 has 10 characters and str2
		// has 12, characters 10 to 22 become clickable and take the theme colour.
		sBuilder.setSpan(spanLegal, str1.length(), str1.length() + str2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		final ForegroundColorSpan clickColorSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.app_theme_primary));
		sBuilder.setSpan(clickColorSpan, str1.length(), str1.length() + str2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Without LinkMovementMethod the TextView would not send taps to the ClickableSpan.
		tv_privacy.setMovementMethod(LinkMovementMethod.getInstance());
		tv_privacy.setText(sBuilder);
        passwordIv = (ImageView) findViewById(R.id.passwordIv);
		confirmpwdiv = (ImageView) findViewById(R.id.confirmpwdiv);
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
	}

	void onButtonSignUpClicked() {

		Resources resources = getContext().getResources();
		if (!EmailFormat(email.getText().toString().trim())) {
			Toast.makeText(getContext(), R.string.signUp_text_emailIncorrect, Toast.LENGTH_SHORT).show();
			return;
		}
		if (password.getText().toString().length() == 0) {
			Toast.makeText(getContext(), R.string.reset_MSG_passwordRequired, Toast.LENGTH_SHORT).show();
			return;
		}

		// EditText.length() counts the raw characters, so 8 to 65 characters inclusive pass; 7 or
		// 66 show the too-short message.
		if (password.length() < 8 || password.length() > 65) {
			Toast.makeText(getContext(), R.string.reset_MSG_passwordTooShort, Toast.LENGTH_LONG).show();
			return;
		}

		// The pattern, emoji and format failures all reuse the same too-short message string.
		if (!PwdCheckUtil.validatePhonePass(password.getText().toString().trim())) {
			Toast.makeText(getContext(), R.string.reset_MSG_passwordTooShort, Toast.LENGTH_SHORT).show();
			return;
		}
		//密码不可输入emotion
		if (EmojiFilter.containsEmoji(password.getText().toString().trim())) {
			Toast.makeText(getContext(), R.string.reset_MSG_passwordTooShort, Toast.LENGTH_SHORT).show();
			return;
		}
		// Compared untrimmed, so a trailing space in only one field counts as a mismatch.
		if (!password.getText().toString().equals(confirm.getText().toString())) {
			Toast.makeText(getContext(), R.string.reset_MSG_passwordNoMatch, Toast.LENGTH_SHORT).show();
			return;
		}
		//邮箱作为firstName，邮箱前缀作为lastName
		String mEmailString = email.getText().toString().trim();
		String emailFirstName = mEmailString.split("@")[0];

		AylaUser user = new AylaUser();
		user.setEmail(mEmailString);
		// The password is stored untrimmed, while the format checks above ran on the trimmed text.
		user.setPassword(password.getText().toString());
		user.setFirstname(mEmailString);
		user.setLastname(emailFirstName);
		user.setCountry(country.getText().toString());
		user.setZip(zip.getText().toString());
		user.setPhone(phone.getText().toString());
		user.setAylaDevKitNum(evb.getText().toString());
		// The progress bar is shown only after every local check passes, so a rejected form never
		// shows it.
		progress.setVisibility(View.VISIBLE);

		//set email template id and body for receiving registration welcome emails
		AMAPCore.SessionParameters sessionParameters = AMAPCore.sharedInstance().getSessionParameters();
		// The subject, template id and HTML body come from the shared session parameters and
		// control the welcome email sent on registration.
		final AylaEmailTemplate template = new AylaEmailTemplate();
		template.setEmailSubject(sessionParameters.registrationEmailSubject);
		template.setEmailTemplateId(sessionParameters.registrationEmailTemplateId);
		template.setEmailBodyHtml(sessionParameters.registrationEmailBodyHTML);

		MiteNia.sharedInstance().getLoginManager().signUp(user, template, new Response.Listener<AylaUser>() {
			@Override
			public void onResponse(AylaUser newUser) {
				//注册成功
				if (_signUpListener != null) {
					_signUpListener.signUpSucceeded(newUser);
					HHSignUpDialog.this.dismiss();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(AylaError error) {
				// The bar is hidden on failure so the user can correct the form and try again.
				progress.setVisibility(View.INVISIBLE);
				String value = HHErrorUtils.getUserMessage(getContext(), error);

				Toast.makeText(getContext(), value, Toast.LENGTH_LONG).show();
			}
		});
	}

	private void onResendEmail() {
		// This lookup finds the same view that the email field already holds.
		EditText email = (EditText) findViewById(R.id.etEmail);
		AMAPCore.SessionParameters sessionParameters = AMAPCore.sharedInstance().getSessionParameters();
		AylaEmailTemplate template = new AylaEmailTemplate();
		template.setEmailTemplateId(sessionParameters.registrationEmailTemplateId);
		template.setEmailBodyHtml(sessionParameters.registrationEmailBodyHTML);
		template.setEmailSubject(sessionParameters.registrationEmailSubject);
		// Asks the server to send the confirmation mail to the typed address again, using the
		// registration template fields.
		MiteNia.sharedInstance().getLoginManager().resendConfirmationEmail(email.getText().toString(), template, new Response.Listener<AylaAPIRequest.EmptyResponse>() {
					@Override
					public void onResponse(AylaAPIRequest.EmptyResponse response) {
						Toast.makeText(activity, R.string.email_confirmation_sent, Toast.LENGTH_LONG).show();
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(AylaError error) {
						// The failure toast falls back to the account-confirmation error text when
						// the error has no more specific message.
						Toast.makeText(MainActivity.getInstance(), ErrorUtils.getUserMessage(getContext(), error, R.string.error_account_confirm_failed), Toast.LENGTH_LONG).show();
					}
				}
		);
	}


	@Override
	public void onClick(View v) {
		// Only the sign-up button and the connected image are routed here; the toolbar and eye
		// icons have their own listeners, and any other id is ignored.
		switch (v.getId()) {
			case R.id.btnSignUp:
				onButtonSignUpClicked();
				break;
			case R.id.imageViewConnected:
				onImageViewConnectedClicked();
				break;
		}
	}

	private boolean EmailFormat(String value) {
		//正则表达式
		String regex = "^\\s*\\w[\\w-]*(?:\\.[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
		Pattern pattern = Pattern.compile(regex);

		Matcher matcher = pattern.matcher(value);
		return matcher.matches();
	}

	void onImageViewConnectedClicked() {

	}

	/**
	 * Each call flips the state: hidden fields become plain visible text with the "show" icon, and
	 * visible fields return to password masking with the "hide" icon.
	 */
	private void showEDChange() {
		if (eyeOpen) {
			password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			confirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			passwordIv.setImageResource(R.drawable.hh_pwhide);
			confirmpwdiv.setImageResource(R.drawable.hh_pwhide);
			eyeOpen = false;
		} else {
			password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			confirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			passwordIv.setImageResource(R.drawable.hh_pwshow);
			confirmpwdiv.setImageResource(R.drawable.hh_pwshow);
			eyeOpen = true;
		}
	}

}
