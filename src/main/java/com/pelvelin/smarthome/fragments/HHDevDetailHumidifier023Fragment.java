/*
 * Humidifier variant with a five-step auto-off timer whose values run 2, 4, 6, 8, 10. Its view
 * setup hides the humidity panel, its labels and the night-light mode button, and shows the device
 * image. Switching the device on tints that image pink.
 */
package com.pelvelin.smarthome.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.View;

import com.mitenia.agilelink.framework.ViewModel;
import com.sunvalley.sunhome.R;

public class HHDevDetailHumidifier023Fragment extends HHDevDetailHumidifierFragment {

    /**
     * Create a new instance of this fragment for the given device
     */
    public static HHDevDetailHumidifier023Fragment newInstance(ViewModel deviceViewModel) {
        HHDevDetailHumidifier023Fragment f = new HHDevDetailHumidifier023Fragment();
        Bundle args = new Bundle();
        args.putString("DeviceDSN", deviceViewModel.getDevice().getDsn());
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate so they override the timer defaults. Progress 4 maps to 4*2+2 =
        // 10, and value 10 maps back to (10-2)/2 = 4.
        mTimerAddValue = 2;
        mTimerMultiplyValue = 2;
        mTimerSeekBarMaxValue = 4;
        mTimerSeekBarValue = 0;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void initView() {
        super.initView();
        hh_layout_humidifier.setVisibility(View.GONE);

        // Matches mTimerSeekBarMaxValue, so dragging and the plus button stop at the same step.
        dcd_timer_seekbar.setMax(4);

        device_image.setVisibility(View.VISIBLE);
        device_curr_humidifiershowtv.setVisibility(View.GONE);
        device_curr_humidifierinfotv.setVisibility(View.GONE);

        dcd_workmode_nightlighttv.setVisibility(View.GONE);
    }

    @Override
    protected void updateUISwitchOn() {
        super.updateUISwitchOn();

        // MULTIPLY scales each image pixel by the pink_100 colour.
        int color = ContextCompat.getColor(getContext(), R.color.pink_100);
        // set color filter
        device_image.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    @Override
    protected void updateUISwitchOff() {
        super.updateUISwitchOff();
    }

}
