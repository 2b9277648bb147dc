/*
 * Light detail variant for the floor lamp. It uses its own layout, does not load the device image
 * from the network and hides the colour-temperature row. Its switch-on and switch-off handlers
 * fully replace the parent's, without calling super. When the device is on, the switch text,
 * status bar, action bar and page background use the theme colour; when it is off they use grey.
 */
package com.pelvelin.smarthome.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.mitenia.agilelink.framework.ViewModel;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.util.StatusBarUtils;
import com.sunvalley.sunhome.R;

public class HHDevDetailFloorLampFragment extends HHDevDetailLightFragment {

    /**
     * Create a new instance of this fragment for the given device
     */
    public static HHDevDetailFloorLampFragment newInstance(ViewModel deviceViewModel) {
        HHDevDetailFloorLampFragment f = new HHDevDetailFloorLampFragment();
        Bundle args = new Bundle();
        args.putString("DeviceDSN", deviceViewModel.getDevice().getDsn());
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FRAGMENT_RESOURCE_ID = R.layout.hh_fragment_dev_detailfloorlamp;
        // fragment加载时是否从网络加载图片
        mIsLoadNetImage = false;
    }

    @Override
    protected void initView() {
        super.initView();
        // The row is hidden, but the colour-temperature seekbar is still updated by the switch
        // handlers below.
        dcd_color_temperature_rl.setVisibility(View.GONE);
    }

    /**
     * super is not called, so only the steps written here run on switch-on.
     */
    @Override
    protected void updateUISwitchOn() {
        // switch_tv is null-checked because it may be absent; the other views are used without
        // checks.
        if (switch_tv != null) {
            switch_tv.setText(R.string.deviceDetail_text_close);
            switch_tv.setTextColor(getContext().getResources().getColor(R.color.app_theme_primary));
        }
        StatusBarUtils.setWindowStatusBarColor(getActivity(), R.color.app_theme_primary);
        Drawable myDrawable = getContext().getResources().getDrawable(R.color.app_theme_primary);
        // Depends on HHMainActivity.getInstance() returning the live activity with an action bar.
        HHMainActivity.getInstance().getSupportActionBar().setBackgroundDrawable(myDrawable);
        device_layout_container.setBackground(myDrawable);

        dcd_brightness_precenttv.setVisibility(View.VISIBLE);
        dcd_colortemperature_seekbar.setEnabled(true);

        updateUISwitchOnDeviceImage();
        // When switched on, the seekbar goes back to the stored cctValue; switch-off sets it to 0
        // and clears the percent text.
        dcd_colortemperature_seekbar.setProgress(cctValue);
    }

    @Override
    protected void updateUISwitchOff() {
        if (switch_tv != null) {
            switch_tv.setText(R.string.deviceDetail_text_open);
            switch_tv.setTextColor(getContext().getResources().getColor(R.color.grey_black_1000));
        }
        StatusBarUtils.setWindowStatusBarColor(getActivity(), R.color.grey_400);
        // One grey drawable is shared by the action bar and the page container.
        Drawable myDrawable = getContext().getResources().getDrawable(R.color.grey_400);
        HHMainActivity.getInstance().getSupportActionBar().setBackgroundDrawable(myDrawable);
        device_layout_container.setBackground(myDrawable);

        dcd_brightness_precenttv.setVisibility(View.INVISIBLE);
        dcd_colortemperature_seekbar.setEnabled(true);

        updateUISwitchOffDeviceImage();
        dcd_colortemperature_precenttv.setText("");
        dcd_colortemperature_seekbar.setProgress(0);
    }
}
