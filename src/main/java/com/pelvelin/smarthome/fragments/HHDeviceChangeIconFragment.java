/*
 * Reuses the image picker screen to change the icon of an existing device. It sets its own layout
 * before the base view is created and relabels the base's next button as Save. A tap on that
 * button saves the chosen image for the device; every other click goes to the base handler.
 */
package com.pelvelin.smarthome.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sunvalley.sunhome.R;

public class HHDeviceChangeIconFragment extends HHSetImageFragment {
    private View mSetImageView;
    private Button setImage_nextBtn;

    public static HHDeviceChangeIconFragment newInstance(String serializeDSN) {
        HHDeviceChangeIconFragment fragment = new HHDeviceChangeIconFragment();

        Bundle args = new Bundle();
        // The DSN is stored under the key "DEVICEDSN", so it is read from the arguments under that
        // exact spelling.
        args.putString("DEVICEDSN", serializeDSN);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Assigned before super.onCreateView runs, so the base class sees this screen's layout id
        // when it builds the view.
        FRAGMENT_RESOURCE_ID = R.layout.hh_fragment_device_changeicon;
        return super.onCreateView(inflater, container, savedInstanceState );
    }

    @Override
    protected void initView(View v) {
        super.initView(v);

        mSetImageView = mView.findViewById(R.id.hh_fragment_adddevice_setimage);

        setImage_nextBtn = (Button)mView.findViewById(R.id.setImage_nextBtn);
        setImage_nextBtn.setText(R.string.App_BTN_save);
        setImage_nextBtn.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        updateActionBarInfo(null, R.string.deviceDetail_text_ChangeIcon);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.setImage_nextBtn) {
            // Save stores the selected image for the device; the shared base screen handles all
            // other clicks.
            saveImageForDevice(true);
        } else {
            super.onClick(v);
        }
    }
}
