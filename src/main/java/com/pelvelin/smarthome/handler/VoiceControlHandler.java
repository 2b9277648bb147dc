/*
 * Builds and hands out a fixed list of two voice-assistant entries for the voice control wizard
 * adapter. initData fills a new list with a name, type number, icon resource and app package for
 * each entry. getmVCWBeans returns that same list.
 */
package com.pelvelin.smarthome.handler;

import com.pelvelin.smarthome.fragments.adapters.HHVoiceControlWizardAdapter;
import com.sunvalley.sunhome.R;

import java.util.ArrayList;
import java.util.List;

public class VoiceControlHandler {
    private List<HHVoiceControlWizardAdapter.VoiceControlWizardBean> mVCWBeans;
    /**
     * Replaces any earlier list with a new one holding exactly two entries, type 1 then type 2.
     * Until this runs, getmVCWBeans returns null.
     */
    public void initData(){
        mVCWBeans = new ArrayList<>();
        HHVoiceControlWizardAdapter.VoiceControlWizardBean information01 = new HHVoiceControlWizardAdapter.VoiceControlWizardBean();
        information01.setmVCWName("Amazon Alexa");
        information01.setmVCWType(1);
        information01.setmVCWResourceId(R.drawable.hh_icon_alexa);
        information01.setmVCWPackage("com.amazon.dee.app");
        mVCWBeans.add(information01);

        HHVoiceControlWizardAdapter.VoiceControlWizardBean information02 = new HHVoiceControlWizardAdapter.VoiceControlWizardBean();
        information02.setmVCWName("Google Home");
        information02.setmVCWPackage("com.google.android.apps.chromecast.app");
        information02.setmVCWType(2);
        information02.setmVCWResourceId(R.drawable.hh_icon_google);
        mVCWBeans.add(information02);
    }

    public List<HHVoiceControlWizardAdapter.VoiceControlWizardBean> getmVCWBeans() {
        // Returns the list itself, so changes made by a caller show up in later calls.
        return mVCWBeans;
    }
}
