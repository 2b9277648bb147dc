/*
 * Shows a light's controls as three sliders (brightness, colour temperature and hue) and sends the
 * chosen values back to the device as datapoints. Incoming properties arrive in
 * updateUIByProperty, which stores them in the value fields and then repaints the sliders and the
 * colour swatch. While a slider is dragged, seekBarOnProgressChanged only updates its label.
 * seekBarTrackingTouch sends the value; if the lamp is off, a brightness or temperature change
 * first switches it on and then writes the value. The inherited flags isSettingBrightness and
 * isBrightnessCloseToOpen stop incoming updates from moving the brightness slider while a write is
 * in flight, and every write shows progressPW and ends with delayClose.
 */
package com.pelvelin.smarthome.fragments;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mitenia.agilelink.framework.ViewModel;
import com.mitenia.aylasdk.AylaDatapoint;
import com.mitenia.aylasdk.AylaDevice;
import com.mitenia.aylasdk.AylaProperty;
import com.mitenia.aylasdk.error.AylaError;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.logmanage.HHLog;
import com.pelvelin.smarthome.util.ColorUtils;
import com.pelvelin.smarthome.util.StatusBarUtils;
import com.sunvalley.sunhome.R;

public class HHDevDetailLightFragment extends HHDevDetailHasTimerFragment {
    public static final String LOG_TAG = "HHDevDetailLight";

    /**
     * Only the device DSN goes into the arguments, under the key "DeviceDSN"; the view model
     * itself is not kept by the new fragment.
     */
    public static HHDevDetailLightFragment newInstance(ViewModel mViewModel) {
        HHDevDetailLightFragment fragment = new HHDevDetailLightFragment();
        Bundle args = new Bundle();
        args.putString("DeviceDSN", mViewModel.getDevice().getDsn());
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate returns, so it replaces any layout id the superclass set
        // during its own onCreate.
        this.FRAGMENT_RESOURCE_ID = R.layout.hh_fragment_dev_detailfloorlamp2;
    }

    //============================================== initView ======================================================>
    protected RelativeLayout dcd_brightness_rl;
    protected SeekBar dcd_brightness_seekbar;
    protected TextView dcd_brightness_precenttv;
    protected RelativeLayout dcd_color_temperature_rl;
    protected SeekBar dcd_colortemperature_seekbar;
    protected TextView dcd_colortemperature_precenttv;
    protected RelativeLayout dcd_choosethecolor_rl;
    protected SeekBar dcd_chooseTheColor_seekbar;
    protected TextView dcd_chooseTheColor_precenttv;

    @Override
    protected void initView() {
        super.initView();
        //------------------------------------- 亮度 -----------------------------------------------
        dcd_brightness_rl = (RelativeLayout) view.findViewById(R.id.dcd_brightness_rl);
        RelativeLayout rl_brightness_title = (RelativeLayout) view.findViewById(R.id.dcd_brightness_titlerl);
        RelativeLayout rl_brightness_show = (RelativeLayout) view.findViewById(R.id.dcd_brightness_showrl);
        dcd_brightness_seekbar = (SeekBar) view.findViewById(R.id.dcd_brightness_seekbar);
        dcd_brightness_precenttv = (TextView) view.findViewById(R.id.dcd_brightness_precenttv);


        //------------------------------------- 色温 -----------------------------------------------
        dcd_color_temperature_rl = (RelativeLayout) view.findViewById(R.id.dcd_color_temperature_rl);
        RelativeLayout rl_colorTemperature_title = (RelativeLayout) view.findViewById(R.id.dcd_colortemperature_titlerl);
        RelativeLayout rl_colorTemperature_show = (RelativeLayout) view.findViewById(R.id.dcd_colortemperature_showrl);
        TextView colorTemperature_dimTV = (TextView) view.findViewById(R.id.dcd_colortemperature_dimtv);
        TextView colorTemperature_brightTV = (TextView) view.findViewById(R.id.dcd_colortemperature_brighttv);
        dcd_colortemperature_seekbar = (SeekBar) view.findViewById(R.id.dcd_colortemperature_seekbar);
        dcd_colortemperature_precenttv = (TextView) view.findViewById(R.id.dcd_colortemperature_precenttv);

        // Each step of the bar is 100K, so progress 0 is 2800K and progress 27 is 5500K.
        dcd_colortemperature_seekbar.setMax(colorTempMax); //(5500-2800)/100
        colorTemperature_dimTV.setText("2800K");
        colorTemperature_brightTV.setText("5500K");

        //------------------------------------- 选择颜色 -----------------------------------------------
        dcd_choosethecolor_rl = (RelativeLayout) view.findViewById(R.id.dcd_choosethecolor_rl);
        RelativeLayout rl_chooseTheColor_title = (RelativeLayout) view.findViewById(R.id.dcd_chooseTheColor_titlerl);
        dcd_chooseTheColor_seekbar = (SeekBar) view.findViewById(R.id.dcd_chooseTheColor_seekbar);
        dcd_chooseTheColor_precenttv = (TextView) view.findViewById(R.id.dcd_chooseTheColor_precenttv);
        // The label gets no text; it is used only as a colour swatch whose background shows the
        // current hue.
        dcd_chooseTheColor_precenttv.setVisibility(View.VISIBLE);
        dcd_chooseTheColor_precenttv.setText("");

        dcd_color_temperature_rl.setVisibility(View.VISIBLE);
    }


    @Override
    protected void bindListener() {
        super.bindListener();
        // All three bars share one listener, so the handlers below tell them apart by view id.
        dcd_brightness_seekbar.setOnSeekBarChangeListener(this.onSeekBarChangeListener);
        dcd_chooseTheColor_seekbar.setOnSeekBarChangeListener(this.onSeekBarChangeListener);
        dcd_colortemperature_seekbar.setOnSeekBarChangeListener(this.onSeekBarChangeListener);
    }

    //============================================== update property ======================================================>
    int brightnessValue = 0;
    /**
     * cctValue is the temperature bar's progress in 100K steps above 2800K, and hexValue is the
     * hue bar's progress.
     */
    int cctValue = 0;
    int hexValue = 0;
    /**
     * Last colour received from the device, as "#rrggbb". A null RGB property leaves it unchanged,
     * so the swatch keeps showing the previous colour.
     */
    private String rgbValue = "#ffffff";
    /**
     * Brightness on the device's scale (bar progress plus one). accpetDalayTime compares it with
     * each new value.
     */
    private int historyBValue = 0;

    @Override
    protected void updateUIByProperty(AylaProperty property) {
        if (property.getName().equals("switch1")) {
            // A null value counts as off; only the integer 1 counts as on.
            this.isSwitchValue = property.getValue() == null ? false : (int) property.getValue() == 1 ? true : false;
            this.mSwitchName = property.getName();
            String value = String.valueOf(property.getValue());
            HHLog.writeMsg(HHDeviceDetailFragment.class, 8, "updateUI, get switch1 value " + value);
        } else if (property.getName().equals("brightness")) {
            if (property.getValue() != null) {
                // The device scale is shifted down by one to fit a bar that starts at 0. For
                // example, device 50 gives progress 49 and a label of 50%. Device values 0 and 1
                // both give 0.
                int _tempV = (((int) property.getValue()) - 1);
                brightnessValue = _tempV <= 0 ? 0 : _tempV;
            }else {
                // With no value reported, the bar falls back to progress 46, which is shown as
                // 47%.
                brightnessValue = 46;
            }
            // Converts back to the device scale, so device 50 is stored as 50, but device 0 is
            // stored as 1.
            historyBValue = brightnessValue + 1;
        } else if (property.getName().equals("CCT")) {
            int _tempCCT = 0;
            if (property.getValue() != null) {
                _tempCCT = (int) property.getValue();
                //C=2800K+cctValue*100

                int _tempCV = ((_tempCCT - 2800) / 100);
                // Integer division truncates, so 4050K gives (4050-2800)/100 = 12. Anything below
                // 2900K clamps to step 0.
                cctValue = _tempCV <= 0 ? 0 : _tempCV;
            }else {
                cctValue = 0;
            }
            // The label shows the raw Kelvin value, or "0K" when the property is null.
            dcd_colortemperature_precenttv.setText(_tempCCT + "K");
        } else if (property.getName().equals("RGB")) {
            if (property.getValue() == null) {
                hexValue = 0;
            } else {
                // The property holds the colour as a decimal integer, for example "255", which
                // becomes hex "ff". Short hex strings are left-padded to six digits below, so "ff"
                // becomes "0000ff".
                String colorString = (String) Integer.toHexString(Integer.parseInt(property.getValue().toString()));
                if (colorString.length() == 1) {
                    colorString = String.format("00000%s", colorString);
                } else if (colorString.length() == 2) {
                    colorString = String.format("0000%s", colorString);
                } else if (colorString.length() == 3) {
                    colorString = String.format("000%s", colorString);
                } else if (colorString.length() == 4) {
                    colorString = String.format("00%s", colorString);
                } else if (colorString.length() == 5) {
                    colorString = String.format("0%s", colorString);
                } else if (colorString.length() == 6) {

                } else {
                    // Any other length falls back to white. This includes negative integers, whose
                    // hex form has eight digits.
                    colorString = "ffffff";
                }
                rgbValue = "#" + colorString;
                String R = colorString.substring(0, 2);
                String G = colorString.substring(2, 4);
                String B = colorString.substring(4, 6);
                // The hue bar's position is the first element returned by ColorUtils.rgb2hsb,
                // truncated to an int.
                hexValue = (int) ColorUtils.rgb2hsb(Integer.parseInt(R, 16), Integer.parseInt(G, 16), Integer.parseInt(B, 16))[0];

            }
        } else {
            // Other properties go to the superclass, but the swatch and brightness repaint below
            // still run after them.
            super.updateUIByProperty(property);
        }

        // 显示十六进制背景颜色示例
        dcd_chooseTheColor_precenttv.setBackgroundColor(Color.parseColor(rgbValue));
        // 显示进度条
        dcd_chooseTheColor_seekbar.setProgress(hexValue);

        // When no write is in flight, the bar follows the switch: it shows the stored brightness
        // when on, and progress 0 with "1%" when off. During a write, the bar is repainted only
        // outside the switch-on flow of brightnessCloseToOpenHandler. In that flow it is left
        // exactly where the user released it.
        if (!isSettingBrightness) {
            if (this.isSwitchValue) {
                int progress = brightnessValue + 1;
                this.dcd_brightness_seekbar.setProgress(brightnessValue);
                this.dcd_brightness_precenttv.setText(progress + "%");

            } else {
                this.dcd_brightness_seekbar.setProgress(0);
                this.dcd_brightness_precenttv.setText(1 + "%");
            }
        }else if (!isBrightnessCloseToOpen){
                int progress = brightnessValue + 1;
                this.dcd_brightness_seekbar.setProgress(brightnessValue);
                this.dcd_brightness_precenttv.setText(progress + "%");
        }
    }


    @Override
    protected void updateUISwitchOn() {
        super.updateUISwitchOn();
        // Switched on, the status bar, action bar and container all take the app theme colour.
        StatusBarUtils.setWindowStatusBarColor(getActivity(), R.color.app_theme_primary);
        Drawable color = getContext().getResources().getDrawable(R.color.app_theme_primary);
        HHMainActivity.getInstance().getSupportActionBar().setBackgroundDrawable(color);
        device_layout_container.setBackground(color);
        this.dcd_brightness_precenttv.setVisibility(View.VISIBLE);
        this.dcd_colortemperature_seekbar.setEnabled(true);

        updateUISwitchOnDeviceImage();

        // Restores the temperature bar from cctValue, which keeps its value while the lamp is off.
        this.dcd_colortemperature_seekbar.setProgress(cctValue);
    }

    @Override
    protected void updateUISwitchOff() {
        super.updateUISwitchOff();
        StatusBarUtils.setWindowStatusBarColor(getActivity(), R.color.grey_400);
        Drawable color = getContext().getResources().getDrawable(R.color.grey_400);
        HHMainActivity.getInstance().getSupportActionBar().setBackgroundDrawable(color);
        device_layout_container.setBackground(color);
        this.dcd_brightness_precenttv.setVisibility(View.INVISIBLE);
        // The temperature bar stays enabled while the lamp is off, so dragging it goes through
        // colorTempCloseToOpenHandler, which switches the lamp on first.
        this.dcd_colortemperature_seekbar.setEnabled(true);

        updateUISwitchOffDeviceImage();

        // The bar and label are reset for display only; cctValue is kept, so switching back on
        // restores the previous position.
        this.dcd_colortemperature_seekbar.setProgress(0);
        this.dcd_colortemperature_precenttv.setText("");

    }


    /**
     * Separate methods, so a subclass can swap the lamp images without touching the rest of the
     * switch handling.
     */
    protected void updateUISwitchOnDeviceImage() {
        device_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.hh_tablelamp_open));
    }

    protected void updateUISwitchOffDeviceImage() {
        device_image.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.hh_tablelamp_close));
    }

    /**
     * Called when the brightness bar is released while the lamp is off. It first writes the switch
     * datapoint and only writes brightness after that write succeeds. If the device is offline, it
     * shows a toast and returns without showing progressPW or touching any flags.
     */
    protected void brightnessCloseToOpenHandler(int value) {
        if (mConnectionStatus.equals(AylaDevice.ConnectionStatus.Offline)) {
            Toast.makeText(getContext(), R.string.deviceDetail_MSG_deviceIsOffline, Toast.LENGTH_LONG).show();
            return;
        }

        boolean property = isSwitchValue;
        HHLog.writeMsg(HHDeviceDetailFragment.class, 8, "actionClicked " + property);

        progressPW.showPW(this.device_details_layout);

        // Both flags are set before the first write, so incoming properties leave the brightness
        // bar where the user released it until the chain finishes.
        isBrightnessCloseToOpen = true;
        isSettingBrightness = true;
        // The switch value is the inverse of isSwitchValue. Callers reach this only while the lamp
        // is off, so 1 is sent.
        _deviceModel.setDatapoint(mSwitchName, isSwitchValue ? 0 : 1, new ViewModel.SetDatapointListener() {

            @Override
            public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                String datapointValue = datapoint == null ? null : String.valueOf(datapoint.getValue());
                HHLog.writeMsg(HHDeviceDetailFragment.class, 8, "value " + datapointValue);
                if (error != null) {
                    // If switching on fails, the flags are cleared and the spinner closes at once,
                    // without sending brightness.
                    isBrightnessCloseToOpen = false;
                    isSettingBrightness = false;
                    String errorValue = error.getMessage();
                    HHLog.writeMsg(HHDeviceDetailFragment.class, 8, "error " + errorValue);
                    delayClose(0);
                } else {
                    _deviceModel.setDatapoint("brightness", value, new ViewModel.SetDatapointListener() {
                        @Override
                        public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                            // The error from the brightness write is not checked. The close delay
                            // comes from accpetDalayTime, given the new value and the last value
                            // the device reported.
                            int delayTime = accpetDalayTime(value, historyBValue);
                            Log.v("HHDevDetailLight", "delayTime " + delayTime);
                            isBrightnessCloseToOpen = false;
                            isSettingBrightness = false;
                            delayClose(delayTime);
                        }
                    });
                }
            }
        });
    }

    /**
     * Works like brightnessCloseToOpenHandler, but for temperature in Kelvin. It sets no flags,
     * and closes the spinner with no delay whatever the result.
     */
    protected void colorTempCloseToOpenHandler(int value) {

        if (mConnectionStatus.equals(AylaDevice.ConnectionStatus.Offline)) {
            Toast.makeText(getContext(), R.string.deviceDetail_MSG_deviceIsOffline, Toast.LENGTH_LONG).show();
            return;
        }

        boolean property = isSwitchValue;
        HHLog.writeMsg(HHDeviceDetailFragment.class, 8, "actionClicked " + property);

        progressPW.showPW(this.device_details_layout);

        _deviceModel.setDatapoint(mSwitchName, isSwitchValue ? 0 : 1, new ViewModel.SetDatapointListener() {

            @Override
            public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                String datapointValue = datapoint == null ? null : String.valueOf(datapoint.getValue());
                HHLog.writeMsg(HHDeviceDetailFragment.class, 8, "value " + datapointValue);
                if (error != null) {
                    String errorValue = error.getMessage();
                    HHLog.writeMsg(HHDeviceDetailFragment.class, 8, "error " + errorValue);
                    delayClose(0);
                } else {

                    _deviceModel.setDatapoint("CCT", value, new ViewModel.SetDatapointListener() {
                        @Override
                        public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                            delayClose(0);
                        }
                    });
                }
            }
        });
    }


    //============================================== SeekBar OnProgressChanged ======================================================>

    @Override
    protected void seekBarOnProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        if (seekBar.getId() == R.id.dcd_colortemperature_seekbar) {
            // Preview only; nothing is sent until seekBarTrackingTouch. For example, progress 12
            // shows 4000K.
            int _C = 2800 + (progress) * 100;
            this.dcd_colortemperature_precenttv.setText(_C + "K");

        } else if (seekBar.getId() == R.id.dcd_chooseTheColor_seekbar) {

            int progressSeekbar = seekBar.getProgress();
            // Uses full saturation and brightness, so the swatch shows the pure hue at that bar
            // position.
            int[] rgb = ColorUtils.hsb2rgb(progressSeekbar, 1, 1);
            String selectedColor = ColorUtils.convertRGBToHexValue(rgb[0], rgb[1], rgb[2]);
            // 显示选择的十六进制背景颜色
            dcd_chooseTheColor_precenttv.setBackgroundColor(Color.parseColor(selectedColor));

        } else if (seekBar.getId() == R.id.dcd_brightness_seekbar) {
            // Labels are one above progress, so the range starts at 1% rather than 0%.
            this.dcd_brightness_precenttv.setText((progress + 1) + "%");
        } else {
            super.seekBarOnProgressChanged(seekBar, progress, fromUser);
        }

    }

    //============================================== SeekBar TrackingTouch ======================================================>

    @Override
    protected void seekBarTrackingTouch(SeekBar seekBar) {
        // 检测滑动 - 发送数据
        if (seekBar.getId() == R.id.dcd_colortemperature_seekbar) {
            // The value is sent in Kelvin, the same form updateUIByProperty reads back.
            int progress = seekBar.getProgress();
            int _C = 2800 + (progress) * 100;
            this.dcd_colortemperature_precenttv.setText(_C + "K");
            if (!isSwitchValue) {
                colorTempCloseToOpenHandler(_C);
            } else {
                progressPW.showPW(this.device_details_layout);
                _deviceModel.setDatapoint("CCT", _C, new ViewModel.SetDatapointListener() {
                    @Override
                    public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                        delayClose(0);
                    }
                });
            }

        } else if (seekBar.getId() == R.id.dcd_chooseTheColor_seekbar) {

            int progress = seekBar.getProgress();

            int[] rgb = ColorUtils.hsb2rgb(progress, 1, 1);

            // The colour is sent as the string from convertRGBToDecValue. Incoming RGB values are
            // read with Integer.parseInt before being turned into hex. Unlike brightness and
            // temperature, this write does not check the switch state.
            String selectedColor = ColorUtils.convertRGBToDecValue(rgb[0], rgb[1], rgb[2]);

            progressPW.showPW(this.device_details_layout);
            _deviceModel.setDatapoint("RGB", selectedColor, new ViewModel.SetDatapointListener() {
                @Override
                public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                    delayClose(0);
                }
            });


        } else if (seekBar.getId() == R.id.dcd_brightness_seekbar) {
            // Converts back to the device scale, the reverse of the minus-one in
            // updateUIByProperty.
            int value = seekBar.getProgress() + 1;
            this.dcd_brightness_precenttv.setText((value) + "%");
            if (!isSwitchValue) {
                brightnessCloseToOpenHandler(value);
            } else {
                // Resets the attempt counter, so each release gets a fresh set of retries.
                bcFailedTryNum = 0;
                progressPW.showPW(this.device_details_layout);
                // Set so that updateUIByProperty takes its write-in-progress branch while the
                // value is being sent.
                isSettingBrightness = true;
                HHLog.writeMsg(HHDeviceDetailFragment.class, 8, "brigthnessHandler value" + value);
                brigthnessHandler(value);
            }

        } else {
            super.seekBarTrackingTouch(seekBar);
        }


    }

    /**
     * Counts brightness write attempts for the current release. brigthnessHandler increments it
     * before each attempt.
     */
    private int bcFailedTryNum = 0;
    private final int BCTRYNUM = 3;

    /**
     * Writes brightness and retries on error. Attempts 1 to 3 retry after failing; the fourth
     * failure makes the count 4, which exceeds BCTRYNUM, so it stops after four writes in all.
     * Success and giving up both close the spinner with the delay from accpetDalayTime.
     */
    private void brigthnessHandler(final int value) {
        bcFailedTryNum++;
        _deviceModel.setDatapoint("brightness", value, new ViewModel.SetDatapointListener() {
            @Override
            public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                if (error != null) {
                    String errorValue = error.getMessage();
                    HHLog.writeMsg(HHDeviceDetailFragment.class, 8, "error " + errorValue);
                    // Pauses 300 ms on the thread running this callback before deciding whether to
                    // retry.
                    SystemClock.sleep(300);
                    if(bcFailedTryNum > BCTRYNUM){
                        int delayTime = accpetDalayTime(value, historyBValue);
                        Log.v("HHDevDetailLight", "delayTime " + delayTime);
                        delayClose(delayTime);
                    }else {
                        brigthnessHandler(value);
                    }
                } else {
                    int delayTime = accpetDalayTime(value, historyBValue);
                    Log.v("HHDevDetailLight", "delayTime " + delayTime);
                    delayClose(delayTime);
                }
            }
        });
    }

    /**
     * The number of 100K steps on the temperature bar, read by initView as its maximum. The
     * conversions elsewhere in this class use a fixed 2800K base and 100K step.
     */
    protected int colorTempMax = 27;
    /**
     * These two constants match the 2800K and 5500K end labels set in initView.
     */
    protected final int colorTempIncrementMin = 2800;
    protected final int colorTempIncrementMax = 5500;


}
