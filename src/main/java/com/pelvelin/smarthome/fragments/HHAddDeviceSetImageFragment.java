/*
 * Add-device screen for picking an icon. It gets the setup token and device name from the previous
 * screen through fragment arguments and wires the next button to onClick.
 */
package com.pelvelin.smarthome.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pelvelin.smarthome.HHMainActivity;
import com.sunvalley.sunhome.R;

/**
 * 设置icon的界面
 */

public class HHAddDeviceSetImageFragment extends HHAppFragment implements  View.OnClickListener {
    private final static String  LOG_TAG = "HHAddDeviceSetImageFragment";
    private static final String SETUPTOKEN = "SETUPTOKEN";
    private static final String DEVICENAME = "DEVICENAME";
    private View mView;
    private String mSetupToken;
    private Button setImage_nextBtn;
    private String mDeviceName;

    /**
     * Token and name travel in the arguments Bundle, so the fragment can be recreated by the
     * system and still read them in onCreateView.
     */
    public static HHAddDeviceSetImageFragment newInstance(String setupToken,String deviceName) {
        HHAddDeviceSetImageFragment fragment = new HHAddDeviceSetImageFragment();
        Bundle args = new Bundle();
        args.putString(SETUPTOKEN,setupToken);
        args.putString(DEVICENAME,deviceName);
        fragment.setArguments(args);
        return fragment;
    }

    public HHAddDeviceSetImageFragment(){
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This screen adds no options menu items, unlike the device type screen.
        setHasOptionsMenu(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.hh_fragment_setimage, container, false);
        initView();
        // getArguments() is null unless the fragment was built through newInstance, so creating it
        // with the bare constructor would throw here.
        mSetupToken = (String)getArguments().getString(SETUPTOKEN);
        mDeviceName = (String)getArguments().getString(DEVICENAME);
        return mView;
    }

    private void initView() {
        setImage_nextBtn = mView.findViewById(R.id.setImage_nextBtn);
        setImage_nextBtn.setOnClickListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action bar shows the plain add-device title, with no step number.
        updateActionBarInfo(HHMainActivity.getInstance(), R.string.CND_text_addDevice);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id){

        }
    }
}
