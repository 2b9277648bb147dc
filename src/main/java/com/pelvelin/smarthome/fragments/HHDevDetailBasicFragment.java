package com.pelvelin.smarthome.fragments;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mitenia.aylasdk.AylaProperty;
import com.pelvelin.smarthome.HHMainActivity;
import com.sunvalley.sunhome.R;

/**
 * Base of the current detail screens. It binds the device image, the page and its top container,
 * hands each reported property to updateUIByProperty and shows the online state; the device menu
 * comes from HHDeviceDetailFragment.
 */
public class HHDevDetailBasicFragment extends HHDeviceDetailFragment {

    /**
     * Page root; the progress popup is shown over it.
     */
    protected RelativeLayout device_details_layout;
    /**
     * Top area behind the device image, coloured by the switch state.
     */
    protected RelativeLayout device_layout_container;
    protected ImageView device_image;
    /**
     * Whether the screen loads the device image (stored icon or type drawable) on resume.
     */
    protected boolean mIsLoadNetImage = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FRAGMENT_RESOURCE_ID = R.layout.hh_fragment_dev_detailplug;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (_deviceModel != null) {
            HHMainActivity.getInstance().getSupportActionBar().setTitle(_deviceModel.getDevice().getFriendlyName());
        }
    }

    @Override
    protected void initView() {
        super.initView();
        device_details_layout = fderl;
        device_layout_container = _deviceContainer;
        device_image = _imageView;
    }

    @Override
    protected void bindingListener() {
        super.bindingListener();
        bindListener();
    }

    protected void bindListener() {
    }

    /**
     * Each property goes to updateUIByProperty, then the online or offline look is applied.
     */
    @Override
    protected void updateUI() {
        if (!isAdded() || view == null || _deviceModel == null) {
            return;
        }
        mConnectionStatus = _deviceModel.getDevice().getConnectionStatus();
        if (_titleView != null) {
            _titleView.setText(_deviceModel.getDevice().getFriendlyName());
        }
        for (AylaProperty property : _deviceModel.getDevice().getProperties()) {
            updateUIByProperty(property);
        }
        if (isOffline()) {
            updateUIOffline();
        } else {
            updateUIOnline();
        }
    }

    protected void updateUIByProperty(AylaProperty property) {
    }

    protected void updateUIOnline() {
        if (device_conStatusTv != null) {
            device_conStatusTv.setText("");
        }
    }

    protected void updateUIOffline() {
        if (device_conStatusTv != null) {
            device_conStatusTv.setText(R.string.deviceDetail_MSG_deviceIsOffline);
        }
    }

    /**
     * Owned devices also get the change-icon item.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (_deviceModel != null && _deviceModel.getDevice().getGrant() == null && menu.findItem(R.id.action_setimage) != null) {
            menu.findItem(R.id.action_setimage).setVisible(true);
        }
    }

    @Override
    public void onClick(View v) {
        onClickHandler(v);
    }

    protected void onClickHandler(View v) {
        super.onClick(v);
    }
}
