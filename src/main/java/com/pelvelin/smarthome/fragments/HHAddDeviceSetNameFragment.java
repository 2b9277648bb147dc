/*
 * Add-device screen that asks for a device name. It holds the setup token passed in its arguments.
 * Its next button trims the typed name and pushes the icon screen with both the token and the
 * name.
 */
package com.pelvelin.smarthome.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.pelvelin.smarthome.HHMainActivity;
import com.sunvalley.sunhome.R;

/**
 * 设置名字的fragment
 */

public class HHAddDeviceSetNameFragment extends HHAppFragment  implements View.OnClickListener{
    private final static String  LOG_TAG = "HHAddDeviceSetNameFragment";
    private static final String SETUPTOKEN = "SETUPTOKEN";
    private View mView;
    private EditText setnamerl_nameet;
    private Button setnamerl_nextBtn;
    private String mSetupToken;

    /**
     * The token is stored in the arguments Bundle so it survives the system recreating the
     * fragment; onCreateView reads it back.
     */
    public static HHAddDeviceSetNameFragment newInstance(String setupToken) {
        HHAddDeviceSetNameFragment fragment = new HHAddDeviceSetNameFragment();
        Bundle args = new Bundle();
        args.putString(SETUPTOKEN,setupToken);
        fragment.setArguments(args);
        return fragment;
    }

    public HHAddDeviceSetNameFragment(){
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.hh_fragment_adddevice_setname, container, false);
        initView();
        // The token is read after the listener is set. That is still safe, because no click can
        // reach onClick until this view has been returned and shown.
        mSetupToken = (String)getArguments().getString(SETUPTOKEN);
        return mView;
    }

    private void initView() {
        setnamerl_nameet = (EditText) mView.findViewById(R.id.setnamerl_nameet);

        setnamerl_nextBtn = (Button) mView.findViewById(R.id.setnamerl_nextBtn);
        setnamerl_nextBtn.setOnClickListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateActionBarInfo(HHMainActivity.getInstance(), R.string.CND_text_addDevice);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id){
            // The only button handled; it moves the flow forward to the icon screen.
            case R.id.setnamerl_nextBtn:
                // Surrounding spaces are trimmed. An empty or all-space entry is passed on as an
                // empty string, with no check here.
                String deviceName = setnamerl_nameet.getText().toString().trim();
                // Token and name are passed together so the next screen has both without a shared
                // field.
                HHMainActivity.getInstance().pushFragment(HHAddDeviceSetImageFragment.newInstance(mSetupToken,deviceName));
                break;
        }
    }
}
