/*
 * Light detail screen that adds three work-mode buttons to the light fragment's UI. It uses the
 * floorlamp2 layout, shows the auto-off time in minutes and hides the timer panel. Tapping a mode
 * sends the "workmode" datapoint only when that mode is not already current. On success it stores
 * the mode in the inherited mWorkModeValue and redraws the selection. Every incoming property
 * update redraws the selection too, so the buttons follow both values the device reports and
 * values set locally. Switching the device on enables the buttons and tints the device image;
 * switching it off disables them.
 */
package com.pelvelin.smarthome.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitenia.agilelink.framework.ViewModel;
import com.mitenia.aylasdk.AylaDatapoint;
import com.mitenia.aylasdk.AylaProperty;
import com.mitenia.aylasdk.error.AylaError;
import com.pelvelin.smarthome.logmanage.HHLog;
import com.sunvalley.sunhome.R;

public class HHDevDetailFloorLamp2Fragment extends HHDevDetailLightFragment {

    protected RelativeLayout hh_layout_lightworkmode;
    protected TextView dcd_workmode_relaxtv;
    protected TextView dcd_workmode_readingtv;
    protected TextView dcd_workmode_focustv;

    /**
     * Create a new instance of this fragment for the given device
     */
    public static HHDevDetailFloorLamp2Fragment newInstance(ViewModel deviceViewModel) {
        HHDevDetailFloorLamp2Fragment f = new HHDevDetailFloorLamp2Fragment();
        Bundle args = new Bundle();
        // Only the DSN string goes into the arguments, under the key "DeviceDSN"; the ViewModel
        // itself is not kept by this method.
        args.putString("DeviceDSN", deviceViewModel.getDevice().getDsn());
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned after super.onCreate, so this layout id overrides whatever the base onCreate
        // set.
        FRAGMENT_RESOURCE_ID = R.layout.hh_fragment_dev_detailfloorlamp2;
        // fragment加载时是否从网络加载图片
        mIsLoadNetImage = true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void initView() {
        super.initView();
        // Time type and unit are switched to minutes; the unit string "M" is appended to the timer
        // value text by the inherited property handler.
        mCloseTimeType = CT_M;
        mCloseTimeUnit = CT_SHOW_M;
        hh_layout_timer.setVisibility(View.GONE);

        // These lookups expect the floorlamp2 layout to contain all four ids; the mode views are
        // used later without null checks.
        hh_layout_lightworkmode = (RelativeLayout) view.findViewById(R.id.hh_layout_lightworkmode);
        dcd_workmode_relaxtv = (TextView) view.findViewById(R.id.dcd_workmode_relaxtv);
        dcd_workmode_readingtv = (TextView) view.findViewById(R.id.dcd_workmode_readingtv);
        dcd_workmode_focustv = (TextView) view.findViewById(R.id.dcd_workmode_focustv);
    }

    @Override
    protected void bindListener() {
        super.bindListener();
        // The fragment itself is the click listener for the mode buttons, like the inherited
        // controls.
        dcd_workmode_relaxtv.setOnClickListener(this);
        dcd_workmode_readingtv.setOnClickListener(this);
        dcd_workmode_focustv.setOnClickListener(this);
    }

    @Override
    protected void updateUIByProperty(AylaProperty property) {
        // super runs first so the inherited "workmode" branch updates mWorkModeValue before the
        // buttons are redrawn from it.
        super.updateUIByProperty(property);
        refreshWorkModeView();
    }

    /**
     * Left empty so no device-image change happens here on switch-on; the image is tinted in
     * updateUISwitchOn instead.
     */
    @Override
    protected void updateUISwitchOnDeviceImage() {
    }

    @Override
    protected void updateUISwitchOffDeviceImage() {
    }

    @Override
    protected void updateUISwitchOn() {
        super.updateUISwitchOn();
        dcd_workmode_relaxtv.setEnabled(true);
        dcd_workmode_readingtv.setEnabled(true);
        dcd_workmode_focustv.setEnabled(true);
        // The MULTIPLY filter scales each image pixel by the pink_100 colour.
        int color = ContextCompat.getColor(getContext(), R.color.pink_100);
        // set color filter
        device_image.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    @Override
    protected void updateUISwitchOff() {
        super.updateUISwitchOff();
        dcd_workmode_relaxtv.setEnabled(false);
        dcd_workmode_readingtv.setEnabled(false);
        dcd_workmode_focustv.setEnabled(false);
    }

    @Override
    public void onClickHandler(View v) {
        // work modes: 1 = reading, 2 = relax, 3 = focus
        if (v.getId() == R.id.dcd_workmode_relaxtv) {
            // Tapping the mode that is already active sends nothing; ids other than the three mode
            // buttons fall through to the parent handler.
            if (mWorkModeValue != 2) {
                workModeHandler(2);
            }
        } else if (v.getId() == R.id.dcd_workmode_readingtv) {
            if (mWorkModeValue != 1) {
                workModeHandler(1);
            }
        } else if (v.getId() == R.id.dcd_workmode_focustv) {
            if (mWorkModeValue != 3) {
                workModeHandler(3);
            }
        } else {
            super.onClickHandler(v);
        }
    }

    /**
     * Sends a mode to the device; it does nothing when isCanSetValueToDeviceHandler refuses, and
     * on error mWorkModeValue and the selection stay as they were.
     */
    private void workModeHandler(int value) {
        if (!isCanSetValueToDeviceHandler()) {
            return;
        }
        // The popup is shown only if not already visible, so overlapping taps do not open it
        // twice.
        if (!progressPW.popupWindow.isShowing()) {
            progressPW.showPW(device_details_layout);
        }

        _deviceModel.setDatapoint("workmode", value, new ViewModel.SetDatapointListener() {
            @Override
            public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                // delayClose(0) is called on success and on failure, so the progress popup is
                // always dismissed.
                delayClose(0);
                if (error != null) {
                    String errorMsg = error.getMessage();
                    HHLog.writeMsg(HHDeviceDetailFragment.class, 8, "error " + errorMsg);
                } else {
                    // The mode is stored only after the device accepts it, so the selected button
                    // reflects a confirmed value.
                    mWorkModeValue = value;
                    refreshWorkModeView();
                }
            }
        });
    }

    /**
     * Selects the one button that matches the mode: 1 selects reading, 2 relax, 3 focus. Any other
     * value, including 0 from a null property, clears all three.
     */
    private void refreshWorkModeView() {
        if (mWorkModeValue == 1) {
            dcd_workmode_relaxtv.setSelected(false);
            dcd_workmode_readingtv.setSelected(true);
            dcd_workmode_focustv.setSelected(false);
        } else if (mWorkModeValue == 2) {
            dcd_workmode_relaxtv.setSelected(true);
            dcd_workmode_readingtv.setSelected(false);
            dcd_workmode_focustv.setSelected(false);
        } else if (mWorkModeValue == 3) {
            dcd_workmode_relaxtv.setSelected(false);
            dcd_workmode_readingtv.setSelected(false);
            dcd_workmode_focustv.setSelected(true);
        } else {
            dcd_workmode_relaxtv.setSelected(false);
            dcd_workmode_readingtv.setSelected(false);
            dcd_workmode_focustv.setSelected(false);
        }
    }
}
