/*
 * Shows the power-up step of adding a device: an icon for the current device type, a power-up
 * instruction and a Next button that pushes the device set screen onto the main activity.
 */
package com.pelvelin.smarthome.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvelin.OEMInfo;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.fragments.adapters.SelectDeviceType;
import com.pelvelin.smarthome.util.ReplaceUtil;
import com.sunvalley.sunhome.R;

/**
 * CND AddDevice  tip fragment
 */

public class HHAddDeviceTipFragment extends HHAppFragment implements View.OnClickListener{
    private static final String LOG_TAG = "HHAddDeviceTipFragment";

    private View mView;
    private Button adddevice_btn_next;


    public HHAddDeviceTipFragment() {
    }

    public static HHAddDeviceTipFragment newInstance() {
        HHAddDeviceTipFragment fragment = new HHAddDeviceTipFragment();

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.hh_fragment_adddevice_tip, container, false);

        adddevice_btn_next = (Button) mView.findViewById(R.id.adddevice_btn_next);
        ImageView imageView = (ImageView) mView.findViewById(R.id.tip_iv);
        adddevice_btn_next.setOnClickListener(this);

        // The icon comes from the static device type currently held in SelectDeviceType.SDT.
        imageView.setImageResource(SelectDeviceType.showDevicePowerUpIcon(SelectDeviceType.SDT));

        int powerupStringID = R.string.CND_text_powerUpDevice;
        // For the two listed vendor names a different power-up string is used; every other vendor
        // gets the default one.
        if(OEMInfo.mVendorName.equals("tentenCNDev") || OEMInfo.mVendorName.equals("tentenUS")){
            powerupStringID = R.string.CND_text_powerUpDeviceTenTen;
        }
        String strPowerup = SelectDeviceType.showCompleteTips(powerupStringID, getContext());

        ((TextView) mView.findViewById(R.id.tip_titletv)).setText(strPowerup);

        return mView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The title is rebuilt each time the fragment resumes, with step number 2 substituted into
        // the power-up tip.
        String title = ReplaceUtil.replaceValueByID(R.string.CND_text_powerUpTip, R.string.CND_text_step, 2, getContext());
        updateActionBarInfo(HHMainActivity.getInstance(), title);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.adddevice_btn_next){
            // Pushes the next step only while the main activity singleton exists.
            if(HHMainActivity.getInstance() != null) {
                HHMainActivity.getInstance().pushFragment(HHAddDeviceSetFragment.newInstance());
            }
        }
    }
}
