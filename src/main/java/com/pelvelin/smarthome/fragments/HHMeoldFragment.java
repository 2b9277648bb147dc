/*
 * Older version of the Me tab. It inflates the same layout, looks up four rows and registers this
 * fragment as their click listener, and it fills the version text and the user greeting. onResume
 * refreshes the action bar title and greeting, and onClick passes three of the rows to
 * HHMenuHandler.
 */
package com.pelvelin.smarthome.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.aylasdk.AylaUser;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.HHMenuHandler;
import com.sunvalley.sunhome.R;

/**
 * Older Me tab layout: user name, settings, account, version and voice control entries.
 */
public class HHMeoldFragment extends HHAppFragment implements View.OnClickListener {
    private static final String LOG_TAG = "MeFragment";


    public static HHMeoldFragment newInstance() {
        return new HHMeoldFragment();
    }

    View mView;

    RelativeLayout me_apprl_baiscrl;
    RelativeLayout me_apprl_personrl;
    RelativeLayout me_apprl_versionrl;
    RelativeLayout me_apprl_voicecontrolrl;
    TextView me_apprl_usertv;
    TextView me_versionrl_versiontv;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.hh_fragment_me, container, false);

        me_apprl_usertv = (TextView) mView.findViewById(R.id.me_apprl_usertv);

        me_apprl_baiscrl = (RelativeLayout) mView.findViewById(R.id.me_apprl_baiscrl);

        me_apprl_personrl = (RelativeLayout) mView.findViewById(R.id.me_apprl_personrl);

        me_apprl_versionrl = (RelativeLayout) mView.findViewById(R.id.me_apprl_versionrl);

        me_apprl_voicecontrolrl = (RelativeLayout) mView.findViewById(R.id.me_apprl_voicecontrolrl);

        me_versionrl_versiontv = (TextView) mView.findViewById(R.id.me_versionrl_versiontv);

        TextView me_versionrl_versioncontenttv = (TextView) mView.findViewById(R.id.me_versionrl_versioncontenttv);
        // The version row shows a fixed version string.
        me_versionrl_versioncontenttv.setText("1.4.5");

        // Greeting is "Hi, " plus the email's local part, or just "Hi, " when there is no user or
        // no email.
        me_apprl_usertv.setText("Hi, " + showUserName());

        me_apprl_baiscrl.setOnClickListener(this);
        me_apprl_personrl.setOnClickListener(this);
        me_apprl_versionrl.setOnClickListener(this);
        me_apprl_voicecontrolrl.setOnClickListener(this);

        return mView;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Title and greeting are set again on every resume so they follow the current user.
        updateActionBarInfo(HHMainActivity.getInstance(), R.string.menu_text_me);

        me_apprl_usertv.setText("Hi, " + showUserName());
    }

    @Override
    public void onClick(View v) {
        // The version row is registered as clickable but has no branch here, so its click does
        // nothing.
        if (v.getId() == R.id.me_apprl_baiscrl) {
            HHMenuHandler.handleSettings();
        } else if (v.getId() == R.id.me_apprl_personrl) {
            HHMenuHandler.handleMeAccount();
        } else if (v.getId() == R.id.me_apprl_voicecontrolrl) {   //Voice Control Guide
            HHMenuHandler.handleVocieControlWizard(false);
        }
    }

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

}
