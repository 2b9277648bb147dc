/*
 * Builds the Me tab from one shared settings-row layout: each row is found by its container id,
 * and its icon, name, info, checkbox, arrow or version children are then looked up inside that
 * row. onCreateView fills the rows and registers this fragment as click listener. onResume
 * re-applies the localized texts through initViewValue, and onClick routes each row to the
 * language dialog, a voice-guide screen, the account screen, the help page or sign-out. The
 * require-login checkbox is saved through RequireLoginHandler, and the language dialog passes its
 * choice through the language_id field.
 */
package com.pelvelin.smarthome.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.aylasdk.AylaUser;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.HHMenuHandler;
import com.pelvelin.smarthome.HHVoiceGuideActivity;
import com.pelvelin.smarthome.fragments.adapters.HHVoiceControlWizardAdapter;
import com.pelvelin.smarthome.handler.MultiLanguageHandler;
import com.pelvelin.smarthome.handler.RequireLoginHandler;
import com.sunvalley.sunhome.R;

/**
 * On the Me tab, shows the settings entries, voice guides, help and sign out.
 */
public class HHMeFragment extends HHAppFragment implements View.OnClickListener {
    private static final String LOG_TAG = "MeFragment";


    public static HHMeFragment newInstance() {
        return new HHMeFragment();
    }

    /**
     * Root of the inflated layout; every row container is looked up through it.
     */
    View mView;

    /**
     * Greeting view, set when the view is created and again on every resume so it follows the
     * current user.
     */
    TextView me_apprl_usertv;

    /**
     * Each row keeps its container plus the children found inside it; all rows reuse the same
     * child ids, so children must be looked up through the row, not through mView.
     */
    private RelativeLayout hh_layout_setting_login;
    private ImageView login_setting_iv;
    private TextView login_setting_nametv;
    private TextView login_setting_infotv;
    private CheckBox login_setting_cb;

    private RelativeLayout hh_layout_setting_touch;
    private ImageView touch_setting_iv;
    private TextView touch_setting_nametv;
    private TextView touch_setting_infotv;
    private CheckBox touch_setting_cb;

    private RelativeLayout hh_layout_setting_language;
    private ImageView language_setting_iv;
    private TextView language_setting_nametv;
    private TextView language_setting_infotv;
    private ImageView language_setting_arrows;

    private RelativeLayout hh_layout_setting_alexa_guide;
    private ImageView alexa_guide_setting_iv;
    private TextView alexa_guide_setting_nametv;
    private TextView alexa_guide_setting_infotv;
    private ImageView alexa_guide_setting_arrows;

    private RelativeLayout hh_layout_setting_google_guide;
    private ImageView google_guide_setting_iv;
    private TextView google_guide_setting_nametv;
    private TextView google_guide_setting_infotv;
    private ImageView google_guide_setting_arrows;

    private RelativeLayout hh_layout_setting_changePWD;
    private ImageView changePWD_setting_iv;
    private TextView changePWD_setting_nametv;
    private TextView changePWD_setting_infotv;
    private ImageView changePWD_setting_arrows;

    private RelativeLayout hh_layout_setting_version;
    private ImageView version_setting_iv;
    private TextView version_setting_nametv;
    private TextView version_setting_infotv;
    private TextView version_setting_version;

    private RelativeLayout hh_layout_setting_help;
    private ImageView help_setting_iv;
    private TextView help_setting_nametv;
    private TextView help_setting_infotv;
    private ImageView help_setting_arrows;

    private RelativeLayout hh_layout_setting_serviceRegion;
    private ImageView serviceRegion_setting_iv;
    private TextView serviceRegion_setting_nametv;
    private TextView serviceRegion_setting_infotv;
    private TextView serviceRegion_setting_version;



    private Button btnLogOut;

    /**
     * Stored require-login flag, read once in onCreateView to restore the checkbox.
     */
    boolean isLoginCheck = false;

    /**
     * Reacts only to views with the setting_cb id, and it is attached only to the login row's
     * checkbox.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.setting_cb: {
                    // Saves on every toggle, so the setting persists without a separate save step.
                    RequireLoginHandler.getInstance().saveRequireLogin(isChecked);
                    break;
                }
                default:
                    break;
            }
        }
    };



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Me tab adds no options-menu items.
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.hh_fragment_me, container, false);


        // Login row: the one row with a visible checkbox, plus a name and an info line.
        hh_layout_setting_login = (RelativeLayout) mView.findViewById(R.id.hh_layout_setting_login);
        login_setting_iv = (ImageView) hh_layout_setting_login.findViewById(R.id.setting_iv);
        login_setting_nametv = (TextView) hh_layout_setting_login.findViewById(R.id.setting_nametv);
        login_setting_infotv = (TextView) hh_layout_setting_login.findViewById(R.id.setting_infotv);
        login_setting_cb = (CheckBox) hh_layout_setting_login.findViewById(R.id.setting_cb);
        login_setting_nametv.setText(R.string.setting_text_requireLogin);
        login_setting_infotv.setText(R.string.setting_text_requireLoginInfo);
        login_setting_cb.setVisibility(View.VISIBLE);
        login_setting_iv.setImageResource(R.drawable.hh_settings_basic);

        // Touch row is filled in but hidden with GONE, so its click listener cannot be reached
        // from the screen.
        hh_layout_setting_touch = (RelativeLayout) mView.findViewById(R.id.hh_layout_setting_touch);
        touch_setting_iv = (ImageView) hh_layout_setting_touch.findViewById(R.id.setting_iv);
        touch_setting_nametv = (TextView) hh_layout_setting_touch.findViewById(R.id.setting_nametv);
        touch_setting_infotv = (TextView) hh_layout_setting_touch.findViewById(R.id.setting_infotv);
        touch_setting_cb = (CheckBox) hh_layout_setting_touch.findViewById(R.id.setting_cb);
        touch_setting_nametv.setText(R.string.setting_text_useFingerprintToAuthenticate);
        touch_setting_infotv.setText(R.string.setting_text_touchIdInfo);
        touch_setting_cb.setVisibility(View.VISIBLE);
        touch_setting_iv.setImageResource(R.drawable.hh_settings_fingle);
        hh_layout_setting_touch.setVisibility(View.GONE);

        // Language row is hidden too; changeLanguage only runs from a click on this row.
        hh_layout_setting_language = (RelativeLayout) mView.findViewById(R.id.hh_layout_setting_language);
        language_setting_iv = (ImageView) hh_layout_setting_language.findViewById(R.id.setting_iv);
        language_setting_nametv = (TextView) hh_layout_setting_language.findViewById(R.id.setting_nametv);
        language_setting_infotv = (TextView) hh_layout_setting_language.findViewById(R.id.setting_infotv);
        language_setting_arrows = (ImageView) hh_layout_setting_language.findViewById(R.id.setting_arrowiv);
        language_setting_nametv.setText(R.string.me_text_changeLanguage);
        language_setting_arrows.setVisibility(View.VISIBLE);
        language_setting_infotv.setVisibility(View.GONE);
        language_setting_iv.setImageResource(R.drawable.hh_settings_alexa);
        hh_layout_setting_language.setVisibility(View.GONE);

        // Voice-guide rows show an arrow and hide the info line; clicks open HHVoiceGuideActivity.
        hh_layout_setting_alexa_guide = (RelativeLayout) mView.findViewById(R.id.hh_layout_setting_alexa_guide);
        alexa_guide_setting_iv = (ImageView) hh_layout_setting_alexa_guide.findViewById(R.id.setting_iv);
        alexa_guide_setting_nametv = (TextView) hh_layout_setting_alexa_guide.findViewById(R.id.setting_nametv);
        alexa_guide_setting_infotv = (TextView) hh_layout_setting_alexa_guide.findViewById(R.id.setting_infotv);
        alexa_guide_setting_arrows = (ImageView) hh_layout_setting_alexa_guide.findViewById(R.id.setting_arrowiv);
        alexa_guide_setting_nametv.setText(R.string.me_text_alexaGuide);
        alexa_guide_setting_arrows.setVisibility(View.VISIBLE);
        alexa_guide_setting_infotv.setVisibility(View.GONE);
        alexa_guide_setting_iv.setImageResource(R.drawable.hh_settings_alexa);

        hh_layout_setting_google_guide = (RelativeLayout) mView.findViewById(R.id.hh_layout_setting_google_guide);
        google_guide_setting_iv = (ImageView) hh_layout_setting_google_guide.findViewById(R.id.setting_iv);
        google_guide_setting_nametv = (TextView) hh_layout_setting_google_guide.findViewById(R.id.setting_nametv);
        google_guide_setting_infotv = (TextView) hh_layout_setting_google_guide.findViewById(R.id.setting_infotv);
        google_guide_setting_arrows = (ImageView) hh_layout_setting_google_guide.findViewById(R.id.setting_arrowiv);
        google_guide_setting_nametv.setText(R.string.me_text_googleGuide);
        google_guide_setting_arrows.setVisibility(View.VISIBLE);
        google_guide_setting_infotv.setVisibility(View.GONE);
        google_guide_setting_iv.setImageResource(R.drawable.hh_settings_google);

        hh_layout_setting_changePWD = (RelativeLayout) mView.findViewById(R.id.hh_layout_setting_changePWD);
        changePWD_setting_iv = (ImageView) hh_layout_setting_changePWD.findViewById(R.id.setting_iv);
        changePWD_setting_nametv = (TextView) hh_layout_setting_changePWD.findViewById(R.id.setting_nametv);
        changePWD_setting_infotv = (TextView) hh_layout_setting_changePWD.findViewById(R.id.setting_infotv);
        changePWD_setting_arrows = (ImageView) hh_layout_setting_changePWD.findViewById(R.id.setting_arrowiv);
        changePWD_setting_nametv.setText(R.string.me_text_changePwd);
        changePWD_setting_arrows.setVisibility(View.VISIBLE);
        changePWD_setting_infotv.setVisibility(View.GONE);
        changePWD_setting_iv.setImageResource(R.drawable.hh_settings_changepwd);

        // Version row shows a fixed version string in its version text view and hides the info
        // line.
        hh_layout_setting_version = (RelativeLayout) mView.findViewById(R.id.hh_layout_setting_version);
        version_setting_iv = (ImageView) hh_layout_setting_version.findViewById(R.id.setting_iv);
        version_setting_nametv = (TextView) hh_layout_setting_version.findViewById(R.id.setting_nametv);
        version_setting_infotv = (TextView) hh_layout_setting_version.findViewById(R.id.setting_infotv);
        version_setting_version = (TextView) hh_layout_setting_version.findViewById(R.id.setting_versiontv);
        version_setting_nametv.setText(R.string.me_text_appVersion);
        version_setting_infotv.setVisibility(View.GONE);
        version_setting_version.setVisibility(View.VISIBLE);
        version_setting_version.setText("1.4.5");
        version_setting_iv.setImageResource(R.drawable.hh_settings_version);

        hh_layout_setting_help = (RelativeLayout) mView.findViewById(R.id.hh_layout_setting_help);
        help_setting_iv = (ImageView) hh_layout_setting_help.findViewById(R.id.setting_iv);
        help_setting_nametv = (TextView) hh_layout_setting_help.findViewById(R.id.setting_nametv);
        help_setting_infotv = (TextView) hh_layout_setting_help.findViewById(R.id.setting_infotv);
        help_setting_arrows = (ImageView) hh_layout_setting_help.findViewById(R.id.setting_arrowiv);
        help_setting_nametv.setText(R.string.me_text_help);
        help_setting_arrows.setVisibility(View.VISIBLE);
        help_setting_infotv.setVisibility(View.GONE);
        help_setting_iv.setImageResource(R.drawable.hh_settings_help);
        hh_layout_setting_help.setVisibility(View.VISIBLE);

        // Service region row is filled in but then hidden by initViewValueServiceRegion.
        hh_layout_setting_serviceRegion = (RelativeLayout) mView.findViewById(R.id.hh_layout_setting_serviceRegion);
        serviceRegion_setting_iv = (ImageView) hh_layout_setting_serviceRegion.findViewById(R.id.setting_iv);
        serviceRegion_setting_nametv = (TextView) hh_layout_setting_serviceRegion.findViewById(R.id.setting_nametv);
        serviceRegion_setting_infotv = (TextView) hh_layout_setting_serviceRegion.findViewById(R.id.setting_infotv);
        serviceRegion_setting_version = (TextView) hh_layout_setting_serviceRegion.findViewById(R.id.setting_versiontv);
        String     compile_name    = getString(R.string.signIn_text_serviceLocation);
        serviceRegion_setting_nametv.setText(compile_name);
        serviceRegion_setting_infotv.setVisibility(View.GONE);

        serviceRegion_setting_version.setVisibility(View.VISIBLE);
        serviceRegion_setting_version.setText("1.4.5");

        serviceRegion_setting_iv.setImageResource(R.drawable.hh_settings_version);

        initViewValueServiceRegion();

        btnLogOut = (Button) mView.findViewById(R.id.btnLogOut);
        btnLogOut.setOnClickListener(this);
        me_apprl_usertv = (TextView) mView.findViewById(R.id.me_apprl_usertv);
        // Greeting is "Hi, " plus the part of the signed-in user's email before '@', or just "Hi,
        // " when no user is known.
        me_apprl_usertv.setText("Hi, " + showUserName());

        hh_layout_setting_language.setOnClickListener(this);
        hh_layout_setting_login.setOnClickListener(this);
        hh_layout_setting_touch.setOnClickListener(this);
        hh_layout_setting_alexa_guide.setOnClickListener(this);
        hh_layout_setting_google_guide.setOnClickListener(this);
        hh_layout_setting_changePWD.setOnClickListener(this);
        hh_layout_setting_help.setOnClickListener(this);

		hh_layout_setting_google_guide.setVisibility(View.GONE);
		hh_layout_setting_google_guide.setVisibility(View.VISIBLE);

        // The checkbox is restored before its listener is attached, so setting the saved value
        // does not write it back through saveRequireLogin.
        isLoginCheck = RequireLoginHandler.getInstance().getRequireLogin();
        login_setting_cb.setChecked(isLoginCheck);

        login_setting_cb.setOnCheckedChangeListener(onCheckedChangeListener);
        return mView;
    }

    /**
     * Re-applies every localized string and the action bar title; views keep the text they were
     * given, so this is needed after a language change and is called from onResume and from the
     * language dialog's Save button.
     */
    private void initViewValue() {
        updateActionBarInfo(HHMainActivity.getInstance(), R.string.menu_text_me);

        me_apprl_usertv.setText("Hi, " + showUserName());

        login_setting_nametv.setText(R.string.setting_text_requireLogin);
        login_setting_infotv.setText(R.string.setting_text_requireLoginInfo);

        touch_setting_nametv.setText(R.string.setting_text_useFingerprintToAuthenticate);
        touch_setting_infotv.setText(R.string.setting_text_touchIdInfo);

        language_setting_nametv.setText(R.string.me_text_changeLanguage);

        alexa_guide_setting_nametv.setText(R.string.me_text_alexaGuide);
        google_guide_setting_nametv.setText(R.string.me_text_googleGuide);
        changePWD_setting_nametv.setText(R.string.me_text_changePwd);

        version_setting_nametv.setText(R.string.me_text_appVersion);
        btnLogOut.setText(R.string.App_BTN_logOut);
        initViewValueServiceRegion();

    }

    /**
     * Hides the service region row; called on create and on every refresh.
     */
    private void initViewValueServiceRegion() {
        hh_layout_setting_serviceRegion.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes texts and the greeting each time the tab returns to the foreground, for
        // example after a language or account change.
        initViewValue();
    }

    /**
     * Dispatches on the clicked view's id; clicks on the login and touch rows do nothing here
     * because the checkbox handles its own change.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.me_apprl_baiscrl) {
            HHMenuHandler.handleSettings();
        } else if (v.getId() == R.id.me_apprl_personrl) {
            HHMenuHandler.handleMeAccount();
        } else if (v.getId() == R.id.me_apprl_voicecontrolrl) {   //Voice Control Guide
            HHMenuHandler.handleVocieControlWizard(false);
        }
        else if(v.getId() == R.id.hh_layout_setting_login ||
                v.getId() == R.id.hh_layout_setting_touch) {
            //none
        }
        else if(v.getId() == R.id.hh_layout_setting_language) {
            changeLanguage();
        }
        else if(v.getId() == R.id.hh_layout_setting_alexa_guide){
            gotoAlexaVoiceGuide();
        }
        else if(v.getId() == R.id.hh_layout_setting_google_guide){
            gotoGoogleVoiceGuide();
        }
        else if(v.getId() == R.id.hh_layout_setting_changePWD){
            // Changing the password goes through the same account screen as the person row.
            HHMenuHandler.handleMeAccount();
        }
        else if(v.getId() == R.id.hh_layout_setting_help){
            gotoUri();
        }
        else if(v.getId() == R.id.btnLogOut){
            onLogOutClicked();
        }


    }

    /**
     * Derives a display name from the current user's email, returning an empty string when there
     * is no user or no email.
     */
    private String showUserName() {
        AylaUser mUser = AMAPCore.sharedInstance().getCurrentUser();
        if (mUser == null) {
            return "";
        }
        String usname = mUser.getEmail();
        if (usname == null) {
            return "";
        }
        String[] results = usname.split("@");
        return results[0];
    }

    /**
     * Describes the first voice assistant for HHVoiceGuideActivity: display name, type 1, icon and
     * the package name of its companion app.
     */
    private void gotoAlexaVoiceGuide() {

        HHVoiceControlWizardAdapter.VoiceControlWizardBean bean = new HHVoiceControlWizardAdapter.VoiceControlWizardBean();
        bean.setmVCWName("Amazon Alexa");
        bean.setmVCWType(1);
        bean.setmVCWResourceId(R.drawable.hh_icon_alexa);
        bean.setmVCWPackage("com.amazon.dee.app");

        Intent intent = new Intent(getContext(), HHVoiceGuideActivity.class);
        intent.putExtra("VoiceControlType", bean);
        // Both guides start the activity with request code 100.
        startActivityForResult(intent, 100);
    }

    /**
     * Same as the first guide, but with type 2 and the second assistant's name, icon and package.
     */
    private void gotoGoogleVoiceGuide() {

        HHVoiceControlWizardAdapter.VoiceControlWizardBean bean0 = new HHVoiceControlWizardAdapter.VoiceControlWizardBean();

        HHVoiceControlWizardAdapter.VoiceControlWizardBean bean = new HHVoiceControlWizardAdapter.VoiceControlWizardBean();
        bean.setmVCWName("Google Home");
        bean.setmVCWPackage("com.google.android.apps.chromecast.app");
        bean.setmVCWType(2);
        bean.setmVCWResourceId(R.drawable.hh_icon_google);

        Intent intent = new Intent(getContext(), HHVoiceGuideActivity.class);
        intent.putExtra("VoiceControlType", bean);
        startActivityForResult(intent, 100);
    }

    /**
     * Picks a help page by the locale's country code: "JP" gets its own page, other codes get the
     * default page. ACTION_VIEW lets the system choose a browser or app, and startActivity throws
     * ActivityNotFoundException when nothing can handle the address.
     */
    private void gotoUri() {
        String country =getLocaleCountry(getActivity());
        String h5Url = "https://www.brand.example/TT-AH019-Ultrasonic-Cool-Mist-Home-Humidifier.html";
        if (country.equalsIgnoreCase("ES")) {
            h5Url = "https://www.brand.example/TT-AH019-Ultrasonic-Cool-Mist-Home-Humidifier.html";
        } else if (country.equalsIgnoreCase("CN")) {
            h5Url = "https://www.brand.example/TT-AH019-Ultrasonic-Cool-Mist-Home-Humidifier.html";
        } else if (country.equalsIgnoreCase("JP")) {
            h5Url = "https://www.brand-jp.example/downloads-78-03000-068.html#downloads-1000";
        } else {
            h5Url = "https://www.brand.example/TT-AH019-Ultrasonic-Cool-Mist-Home-Humidifier.html";
        }
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        //URL
        Uri content_url = Uri.parse(h5Url);
        intent.setData(content_url);
        startActivity(intent);

    }

    /**
     * Country code from the current configuration's locale, for example "JP" for ja_JP; a locale
     * without a country falls to the default help page.
     */
    protected String getLocaleCountry(Context context) {
        Configuration cfg = context.getResources().getConfiguration();
        String country = cfg.locale.getCountry();
        return country;
    }

    /**
     * Sign out button handler.
     */
    void onLogOutClicked() {
        // Delegates sign-out to HHMenuHandler with this fragment's activity.
        HHMenuHandler.signOut(getActivity(), false);
    }


    /**
     * Holds the language id picked in the dialog until Save; as a field it keeps its last value
     * across dialogs and starts at 0.
     */
    int language_id = 0;

    private void changeLanguage() {
        Context host = getContext();
        String[] select_language = getActivity().getResources().getStringArray(
                R.array.language_choice);
        // Stored ids 100 and 101 map to list positions 0 and 1; any other id leaves no item
        // preselected (-1).
        int language = MultiLanguageHandler.getInstance().getLanguageID();
        int cur_choice = -1; // By default, no options are selected
        if(language==100){
            cur_choice = 0;
        }
        else if(language==101){
            cur_choice = 1;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(host);
        dialog.setIcon(R.drawable.icon_sunhome);
        dialog.setTitle(R.string.me_text_changeLanguage);
        dialog.setSingleChoiceItems(select_language, cur_choice,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped list position: 0 gives 100, 1 gives 101, and any
                        // further position gives -1.
                        switch (which) {
                            case 0:
                                language_id = 100;
                                break;
                            case 1:
                                language_id = 101;
                                break;

                            default:
                                language_id = -1;
                                break;
                        }
                    }
                });
        dialog.setPositiveButton(R.string.App_BTN_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Order matters: the id is stored and applied first, so initViewValue re-reads its
                // strings in the new language before the main activity refreshes its own views.
                MultiLanguageHandler.getInstance().saveLanguageID(language_id);
                MultiLanguageHandler.getInstance().setLanguage();
                initViewValue();
                HHMainActivity.getInstance().changeLanguage();
            }
        });


        // Saving happens only in the Save button, so closing the dialog any other way changes
        // nothing.
        dialog.show();
    }

}
