/*
 * Shows and controls a humidifier on its device detail page. Device property reports arrive in
 * updateUIByProperty, which stores them in fields and then redraws every control from those
 * fields. User actions (switches, seek bar, plus/minus, mist and work-mode taps) go through
 * handlers that first pass isCanSetValueToDeviceHandler, show the progress popup, write one
 * datapoint through the device model, and update local state or the view in the write's callback.
 * Shared state includes mWorkModeValue, which decides how a mode change is sent, and isSetHumi,
 * which keeps incoming reports from moving the humidity seek bar while a humidity write is
 * pending.
 */
package com.pelvelin.smarthome.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.mitenia.agilelink.framework.ViewModel;
import com.mitenia.aylasdk.AylaDatapoint;
import com.mitenia.aylasdk.AylaProperty;
import com.mitenia.aylasdk.error.AylaError;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.logmanage.HHLog;
import com.pelvelin.smarthome.util.AnimationUtil;
import com.pelvelin.smarthome.util.StatusBarUtils;
import com.sunvalley.sunhome.R;

@SuppressWarnings("ResourceType")
public class HHDevDetailHumidifierFragment extends HHDevDetailHasTimerFragment implements
        CompoundButton.OnCheckedChangeListener {
    public static final String LOG_TAG = "DetailHumidifierFragment";

    protected ImageView device_mistStateIV, device_waterIV;
    protected TextView device_curr_humidifiershowtv, device_curr_humidifierinfotv;
    protected Switch dcd_humidifier_switch;
    protected RelativeLayout hh_layout_workmode;
    protected TextView dcd_workmode_normaltv, dcd_workmode_nightlighttv, dcd_workmode_sleepmodletv;

    protected RelativeLayout hh_layout_humidifier;
    protected RelativeLayout dcd_humidifier_seekbarrl;
    protected RelativeLayout dcd_humidifier_showrl;
    protected TextView dcd_humidifier_curhumitv;
    protected ImageView dcd_humidifier_addiv, dcd_humidifier_minusiv;
    protected SeekBar dcd_humidistat_seekbar;

    protected ImageView mist_smalliv, mist_middleiv, mist_bigiv;

    /**
     * Mist level 1, 2 or 3, selecting the small, middle or big mist icon in refreshMistView; a
     * null "mist" value resets it to 1.
     */
    protected int mMistValue = 1;
    /**
     * Target humidity in percent, where 0 means the humidistat is off: the switch is unchecked and
     * the seek bar layout is hidden.
     */
    protected int mHumiValue = 0;
    /**
     * Seek bar position for mHumiValue, one step per 5 percent above 30; for example 45% gives (45
     * - 30) / 5 = 3.
     */
    protected int mHumiSeekBarValue = 0;
    /**
     * Sleep and night-light flags; turning either on clears the other, and together they give work
     * mode 0 (normal), 1 (night light) or 2 (sleep).
     */
    protected boolean isSleepMode = false;
    protected boolean isNightLightMode = false;

    protected int currHumi = 0;
    protected int isWater = 0; // 1: out of water
    protected int isMistState = 0; //1 is doing

    protected boolean isSetTimer = false;
    protected boolean isSetHumi = false; // a humidity set request is pending

    /**
     * Frames of the mist-running animation, played on device_mistStateIV by initView.
     */
    protected int[] images = new int[]{R.drawable.hh_set_bg_animation_00001,
            R.drawable.hh_set_bg_animation_00003, R.drawable.hh_set_bg_animation_00005,
            R.drawable.hh_set_bg_animation_00007, R.drawable.hh_set_bg_animation_00009,
            R.drawable.hh_set_bg_animation_00011, R.drawable.hh_set_bg_animation_00013,
            R.drawable.hh_set_bg_animation_00015, R.drawable.hh_set_bg_animation_00017,
            R.drawable.hh_set_bg_animation_00019};


    /**
     * Only the device's DSN goes into the arguments, under the key "DeviceDSN".
     */
    public static HHDevDetailHumidifierFragment newInstance(ViewModel deviceModel) {
        HHDevDetailHumidifierFragment fragment = new HHDevDetailHumidifierFragment();
        Bundle args = new Bundle();
        args.putString("DeviceDSN", deviceModel.getDevice().getDsn());
        fragment.setArguments(args);
        return fragment;
    }

    public HHDevDetailHumidifierFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Picks the humidifier layout; onCreate runs before the fragment's views are created, so
        // the id is already set by then.
        FRAGMENT_RESOURCE_ID = R.layout.hh_fragment_dev_detailhumidifier;

        // Timer seek bar settings for this device: steps of 1 with multiplier 1, positions 0 to
        // 23.
        mTimerAddValue = 1;
        mTimerMultiplyValue = 1;
        mTimerSeekBarMaxValue = 23;
        mTimerSeekBarValue = 0;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * The base views are set up first; the humidifier's own views are then looked up in the
     * inflated view.
     */
    protected void initView() {
        super.initView();

        device_waterIV = (ImageView) view.findViewById(R.id.device_waterIV);
        device_mistStateIV = (ImageView) view.findViewById(R.id.device_mistStateIV);
        device_curr_humidifiershowtv = (TextView) view.findViewById(R.id.device_curr_humidifiershowtv);
        device_curr_humidifierinfotv = (TextView) view.findViewById(R.id.device_curr_humidifierinfotv);
        dcd_humidifier_switch = (Switch) view.findViewById(R.id.dcd_humidifier_switch);

        hh_layout_workmode = (RelativeLayout) view.findViewById(R.id.hh_layout_workmode);
        dcd_workmode_normaltv = (TextView) view.findViewById(R.id.dcd_workmode_normaltv);
        dcd_workmode_nightlighttv = (TextView) view.findViewById(R.id.dcd_workmode_nightlighttv);
        dcd_workmode_sleepmodletv = (TextView) view.findViewById(R.id.dcd_workmode_sleepmodletv);

        hh_layout_humidifier = (RelativeLayout) view.findViewById(R.id.hh_layout_humidifier);
        dcd_humidifier_seekbarrl = (RelativeLayout) view.findViewById(R.id.dcd_humidifier_seekbarrl);
        dcd_humidifier_showrl = (RelativeLayout) view.findViewById(R.id.dcd_humidifier_showrl);
        // The set-humidity readout starts hidden; the seek bar layout is shown or hidden later by
        // updateUIByProperty.
        dcd_humidifier_showrl.setVisibility(View.GONE);
        dcd_humidifier_curhumitv = (TextView) view.findViewById(R.id.dcd_humidifier_curhumitv);
        dcd_humidifier_addiv = (ImageView) view.findViewById(R.id.dcd_humidifier_addiv);
        dcd_humidifier_minusiv = (ImageView) view.findViewById(R.id.dcd_humidifier_minusiv);
        dcd_humidistat_seekbar = (SeekBar) view.findViewById(R.id.dcd_humidistat_seekbar);

        mist_smalliv = (ImageView) view.findViewById(R.id.mist_smalliv);
        mist_middleiv = (ImageView) view.findViewById(R.id.mist_middleiv);
        mist_bigiv = (ImageView) view.findViewById(R.id.mist_bigiv);

        // The animation is started once here; updateUIByProperty later shows or hides the icon
        // according to the "mistSt" report.
        AnimationUtil.showFrameAnimation(getContext(), images, device_mistStateIV);

        device_image.setVisibility(View.GONE);
    }

    /**
     * The fragment itself is the click listener, and onClickHandler below branches on these view
     * ids. The humidity switch's listener is attached in updateUIByProperty instead.
     */
    protected void bindListener() {
        super.bindListener();

        dcd_workmode_normaltv.setOnClickListener(this);
        dcd_workmode_nightlighttv.setOnClickListener(this);
        dcd_workmode_sleepmodletv.setOnClickListener(this);
        dcd_humidifier_addiv.setOnClickListener(this);
        dcd_humidifier_minusiv.setOnClickListener(this);

        mist_smalliv.setOnClickListener(this);
        mist_middleiv.setOnClickListener(this);
        mist_bigiv.setOnClickListener(this);

        // This is the shared seek bar listener; seekBarTrackingTouch below handles this bar's id
        // and passes any other bar to the base class.
        dcd_humidistat_seekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);

    }

    /**
     * Each report updates at most one field, chosen by property name, and any other name goes to
     * the base class. After that every humidifier control is redrawn from all the fields,
     * whichever one changed. A null value resets its field to its default.
     */
    @Override
    protected void updateUIByProperty(AylaProperty aylaProperty) {

        if (aylaProperty.getName().equals("mist")) {
            if (aylaProperty.getValue() == null) {
                mMistValue = 1;
            } else {
                mMistValue = (int) aylaProperty.getValue();
            }
        } else if (aylaProperty.getName().equals("humi")) {
            if (aylaProperty.getValue() == null) {
                mHumiValue = 0;
                mHumiSeekBarValue = 0;
            } else {
                mHumiValue = (int) aylaProperty.getValue();
                // Example: 70% gives (70 - 30) / 5 = 8. A value of 0 gives -6, which
                // SeekBar.setProgress clamps to 0.
                mHumiSeekBarValue = (mHumiValue - 30) / 5;
            }
        } else if (aylaProperty.getName().equals("realhumi")) {
            if (aylaProperty.getValue() == null) {
                currHumi = 0;
            } else {
                currHumi = (int) aylaProperty.getValue();
            }
        } else if (aylaProperty.getName().equals("mistSt")) {
            if (aylaProperty.getValue() == null) {
                isMistState = 0;
            } else {
                isMistState = (int) aylaProperty.getValue();
            }
        } else if (aylaProperty.getName().equals("water")) {
            if (aylaProperty.getValue() == null) {
                isWater = 0;
            } else {
                isWater = (int) aylaProperty.getValue();
            }
        } else {
            super.updateUIByProperty(aylaProperty);
        }

        refreshMistView();

        // While a humidity write is pending, the bar keeps the user's position so an older report
        // does not snap it back.
        if (!isSetHumi)
            dcd_humidistat_seekbar.setProgress(mHumiSeekBarValue);

        // The listener is detached so that setChecked below does not fire onCheckedChanged, which
        // would send a new humidity write.
        dcd_humidifier_switch.setOnCheckedChangeListener(null);
        if (mHumiValue == 0) {
            dcd_humidifier_curhumitv.setText("");
            dcd_humidifier_switch.setChecked(false);
            dcd_humidifier_seekbarrl.setVisibility(View.GONE);
        } else {
            dcd_humidifier_curhumitv.setText(mHumiValue + "%");
            dcd_humidifier_switch.setChecked(true);
            dcd_humidifier_seekbarrl.setVisibility(View.VISIBLE);
        }
        dcd_humidifier_switch.setOnCheckedChangeListener(this);

        device_curr_humidifiershowtv.setText("" + currHumi);

        refreshWorkModeView();

        // The action bar title is reset to the device's friendly name on every property update.
        String deviceName = _deviceModel.getDevice().getFriendlyName();
        HHMainActivity.getInstance().getSupportActionBar().setTitle(deviceName);

        //update view is water of not
        if (isWater == 0) {
            device_waterIV.setVisibility(View.GONE);
        } else {
            device_waterIV.setVisibility(View.VISIBLE);
        }

        //update the mistst view
        if (isMistState == 1) {
            device_mistStateIV.setVisibility(View.VISIBLE);
        } else {
            device_mistStateIV.setVisibility(View.GONE);
        }
    }

    /**
     * Enables every control and colors the status bar, action bar and container with the theme
     * primary color.
     */
    @Override
    protected void updateUISwitchOn() {
        super.updateUISwitchOn();

        enableView(true);

        //设置状态栏和ActionBar的颜色
        StatusBarUtils.setWindowStatusBarColor(getActivity(), R.color.app_theme_primary);
        // The color resource is loaded as a drawable so the same object can serve as both the
        // action bar and the container background.
        Drawable drawable = getContext().getResources().getDrawable(R.color.app_theme_primary);
        HHMainActivity.getInstance().getSupportActionBar().setBackgroundDrawable(drawable);
        device_layout_container.setBackground(drawable);
    }

    /**
     * Disables every control and turns the status bar, action bar and container grey.
     */
    @Override
    protected void updateUISwitchOff() {
        super.updateUISwitchOff();

        enableView(false);

        //设置状态栏和ActionBar的颜色
        StatusBarUtils.setWindowStatusBarColor(getActivity(), R.color.grey_400);
        Drawable drawable = getContext().getResources().getDrawable(R.color.grey_400);
        HHMainActivity.getInstance().getSupportActionBar().setBackgroundDrawable(drawable);
        device_layout_container.setBackground(drawable);
    }

    /**
     * Also covers the inherited timer controls, so one call locks or unlocks all writable
     * controls.
     */
    private void enableView(boolean b) {
        dcd_humidistat_seekbar.setEnabled(b);
        dcd_humidifier_switch.setEnabled(b);
        dcd_humidifier_minusiv.setEnabled(b);
        dcd_humidifier_addiv.setEnabled(b);
        dcd_timer_seekbar.setEnabled(b);
        dcd_timer_switch.setEnabled(b);
        dcd_timer_minusiv.setEnabled(b);
        dcd_timer_addiv.setEnabled(b);

        mist_smalliv.setEnabled(b);
        mist_middleiv.setEnabled(b);
        mist_bigiv.setEnabled(b);

        dcd_workmode_normaltv.setEnabled(b);
        dcd_workmode_nightlighttv.setEnabled(b);
        dcd_workmode_sleepmodletv.setEnabled(b);
    }

    //触发开关
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning the humidity switch on sends 30%, the lowest seek bar position; turning it off
        // sends 0, which updateUIByProperty shows as off.
        if (buttonView.getId() == R.id.dcd_humidifier_switch) {
            if (isChecked) {
                humidistatClickHandler(30);
            } else {
                humidistatClickHandler(0);
            }
        } else if (buttonView.getId() == R.id.dcd_sleepmode_switch) {
            // Checking sleep clears night light, but unchecking sleep leaves night light as it
            // was; the flags are then turned into a mode by workModeSwtichHandler.
            isSleepMode = isChecked;
            if (isChecked) {
                isNightLightMode = !isChecked;
            }
            workModeSwtichHandler();
        } else if (buttonView.getId() == R.id.dcd_nlmode_switch) {
            isNightLightMode = isChecked;
            if (isChecked) {
                isSleepMode = !isChecked;
            }
            workModeSwtichHandler();
        } else if (buttonView.getId() == R.id.dcd_workmode_normalrb) {
            workModeRadioButtonHandler(0);
        } else if (buttonView.getId() == R.id.dcd_workmode_nightlightrb) {
            workModeRadioButtonHandler(1);
        } else if (buttonView.getId() == R.id.dcd_workmode_sleepmodlerb) {
            workModeRadioButtonHandler(2);
        }
    }

    //触发点击事件
    public void onClickHandler(View v) {
        // The three mist icons send levels 1, 2 and 3.
        if (v.getId() == R.id.mist_smalliv) {
            mistClickHandler(1);
        } else if (v.getId() == R.id.mist_middleiv) {
            mistClickHandler(2);
        } else if (v.getId() == R.id.mist_bigiv) {
            mistClickHandler(3);
        } else if (v.getId() == R.id.dcd_humidifier_addiv) {
            // The bar stops at 13, which is 13 * 5 + 30 = 95%. The bar moves first so it responds
            // at once, and then the write is sent.
            int progress = dcd_humidistat_seekbar.getProgress() + 1;
            if (progress > 13)
                return;
            else
                dcd_humidistat_seekbar.setProgress(progress);
            humidistatClickHandler(progress * 5 + 30);
        } else if (v.getId() == R.id.dcd_humidifier_minusiv) {
            // The bar stops at 0, which is 30%. Going lower returns without sending anything.
            int progress = dcd_humidistat_seekbar.getProgress() - 1;
            if (progress < 0)
                return;
            else
                dcd_humidistat_seekbar.setProgress(progress);
            humidistatClickHandler(progress * 5 + 30);
        } else if (v.getId() == R.id.dcd_workmode_normaltv) {
            workModeRadioButtonHandler(0);
        } else if (v.getId() == R.id.dcd_workmode_nightlighttv) {
            // Tapping toggles night light according to whether it is currently shown as selected;
            // turning it on clears sleep.
            isNightLightMode = dcd_workmode_nightlighttv.isSelected() ? false : true;
            if (isNightLightMode) {
                isSleepMode = !isNightLightMode;
            }
            // Gives 1 when only night light is set, 2 when only sleep is set, and 0 otherwise.
            // Example: with sleep active (mode 2), tapping night light gives 1, and
            // setWorkModeValue sends it through the sleep-to-night-light path.
            setWorkModeValue((isSleepMode || isNightLightMode) ? (!isSleepMode && isNightLightMode ? 1 : (isSleepMode && !isNightLightMode ? 2 : 0)) : 0);
        } else if (v.getId() == R.id.dcd_workmode_sleepmodletv) {
            // Same toggle as night light, mirrored: turning sleep on clears night light before the
            // mode is worked out.
            isSleepMode = dcd_workmode_sleepmodletv.isSelected() ? false : true;
            if (isSleepMode) {
                isNightLightMode = !isSleepMode;
            }
            setWorkModeValue((isSleepMode || isNightLightMode) ? (!isSleepMode && isNightLightMode ? 1 : (isSleepMode && !isNightLightMode ? 2 : 0)) : 0);
        } else {
            super.onClickHandler(v);
        }
    }

    //拖动seekBar
    protected void seekBarTrackingTouch(SeekBar seekBar) {
        // Converts the released position to a percentage, for example position 8 gives 8 * 5 + 30
        // = 70%.
        if (seekBar.getId() == R.id.dcd_humidistat_seekbar) {
            humidistatClickHandler(seekBar.getProgress() * 5 + 30);
        } else {
            super.seekBarTrackingTouch(seekBar);
        }
    }

    //雾气大小
    private void mistClickHandler(final int mistValue) {
        // mMistValue changes only after the device accepts the write; on error the popup is
        // dismissed and the message is only logged.
        if (!isCanSetValueToDeviceHandler()) return;

        progressPW.showPW(device_details_layout);
        _deviceModel.setDatapoint("mist", mistValue, new ViewModel.SetDatapointListener() {
            @Override
            public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                progressPW.dismissPW();
                if (error != null) {
                    String msg = error.getMessage();
                    HHLog.writeMsg(HHDeviceDetailFragment.class, 8, "error " + msg);
                } else {
                    mMistValue = mistValue;
                    refreshMistView();
                }
            }
        });
    }

    //湿度percent
    private void humidistatClickHandler(final int humiValue) {
        // isSetHumi is set before the write and cleared in the callback, whether the write
        // succeeds or fails. Nothing local changes on success; the display follows the next "humi"
        // report.
        if (!isCanSetValueToDeviceHandler()) return;

        isSetHumi = true;
        progressPW.showPW(device_details_layout);
        _deviceModel.setDatapoint("humi", humiValue, new ViewModel.SetDatapointListener() {
            @Override
            public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                progressPW.dismissPW();
                isSetHumi = false;
                if (error != null) {
                    String msg = error.getMessage();
                    HHLog.writeMsg(HHDeviceDetailFragment.class, 8, "error " + msg);
                }
            }
        });
    }

    /**
     * Sends the requested mode through the confirming overload, which stores the mode only after
     * the write succeeds.
     */
    private void workModeRadioButtonHandler(int i) {
        workModeHandler(i);
    }

    /**
     * mWorkModeValue is set before the write is sent. When both flags are true it stays as it was,
     * although the switch handlers clear one flag whenever the other is turned on.
     */
    protected void workModeSwtichHandler() {
        if (!isSleepMode && !isNightLightMode)
            mWorkModeValue = 0;
        else if (!isSleepMode && isNightLightMode)
            mWorkModeValue = 1;
        else if (isSleepMode && !isNightLightMode)
            mWorkModeValue = 2;
        workModeHandler();
    }

    /**
     * Only the move from sleep (2) to night light (1) goes through an intermediate normal mode.
     * Every other move from a current mode of 0, 1 or 2 is sent directly, and any other current
     * value sends nothing.
     */
    protected void setWorkModeValue(int workModeValue) {
        if (mWorkModeValue == 0) {
            workModeHandler(workModeValue);
        } else if (mWorkModeValue == 1) {
            workModeHandler(workModeValue);
        } else if (mWorkModeValue == 2) {
            if (workModeValue == 1) {
                workModeSleepToNLHandler(workModeValue);
            } else {
                workModeHandler(workModeValue);
            }
        }
    }

    /**
     * Sends the stored mWorkModeValue rather than a passed value, then redraws the mode selection
     * on success.
     */
    protected void workModeHandler() {
        if (!isCanSetValueToDeviceHandler()) return;

        progressPW.showPW(device_details_layout);
        _deviceModel.setDatapoint("workmode", mWorkModeValue, new ViewModel.SetDatapointListener() {
            @Override
            public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                progressPW.dismissPW();
                if (error != null) {
                    String msg = error.getMessage();
                    HHLog.writeMsg(HHDeviceDetailFragment.class, 8, "error " + msg);
                } else {
                    refreshWorkModeView();
                }
            }
        });
    }

    /**
     * Writes normal mode (0) first. On success it keeps the popup shown, waits 100 ms on the
     * callback's thread, and then writes the target mode, whose callback dismisses the popup. On
     * error the popup is dismissed and the second write is never sent.
     */
    private void workModeSleepToNLHandler(final int workModeValue) {
        if (!isCanSetValueToDeviceHandler()) return;

        progressPW.showPW(device_details_layout);
        _deviceModel.setDatapoint("workmode", 0, new ViewModel.SetDatapointListener() {
            @Override
            public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                if (error != null) {
                    progressPW.dismissPW();
                    String msg = error.getMessage();
                    HHLog.writeMsg(HHDeviceDetailFragment.class, 8, "error " + msg);
                } else {
                    SystemClock.sleep(100);
                    workModeHandler(workModeValue);
                }
            }
        });
    }

    private void workModeHandler(final int workModeValue) {
        if (!isCanSetValueToDeviceHandler()) return;

        // The popup may still be showing from workModeSleepToNLHandler, so it is shown only when
        // not already visible.
        if (!progressPW.popupWindow.isShowing()) // if is not showing, show it, or ignore
            progressPW.showPW(device_details_layout);

        _deviceModel.setDatapoint("workmode", workModeValue, new ViewModel.SetDatapointListener() {
            @Override
            public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                progressPW.dismissPW();
                if (error != null) {
                    String msg = error.getMessage();
                    HHLog.writeMsg(HHDeviceDetailFragment.class, 8, "error " + msg);
                } else {
                    // The stored mode changes only after the device confirms it, so a failed write
                    // leaves the old selection shown.
                    mWorkModeValue = workModeValue;
                    refreshWorkModeView();
                }
            }
        });
    }

    /**
     * A value outside 1 to 3 changes no selection and leaves the icons as they were.
     */
    private void refreshMistView() {

        if (mMistValue == 1) {
            mist_smalliv.setSelected(true);
            mist_middleiv.setSelected(false);
            mist_bigiv.setSelected(false);
        } else if (mMistValue == 2) {
            mist_smalliv.setSelected(false);
            mist_middleiv.setSelected(true);
            mist_bigiv.setSelected(false);
        } else if (mMistValue == 3) {
            mist_smalliv.setSelected(false);
            mist_middleiv.setSelected(false);
            mist_bigiv.setSelected(true);
        }
    }

    /**
     * As with the mist icons, a mode outside 0 to 2 leaves the current selection unchanged.
     */
    private void refreshWorkModeView() {
        if (mWorkModeValue == 0) {
            dcd_workmode_normaltv.setSelected(true);
            dcd_workmode_nightlighttv.setSelected(false);
            dcd_workmode_sleepmodletv.setSelected(false);
        } else if (mWorkModeValue == 1) {
            dcd_workmode_normaltv.setSelected(false);
            dcd_workmode_nightlighttv.setSelected(true);
            dcd_workmode_sleepmodletv.setSelected(false);
        } else if (mWorkModeValue == 2) {
            dcd_workmode_normaltv.setSelected(false);
            dcd_workmode_nightlighttv.setSelected(false);
            dcd_workmode_sleepmodletv.setSelected(true);
        }
    }

    /**
     * Every device write in this class checks this first. On top of the base checks, it refuses
     * the write and shows a long toast when the device reports it is out of water.
     */
    @Override
    protected boolean isCanSetValueToDeviceHandler() {
        boolean isSucceed = super.isCanSetValueToDeviceHandler();
        if (isSucceed) {
            if (isWater == 1) { // out of water
                Toast.makeText(getContext(), R.string.deviceDetail_text_humiWaterless, Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return isSucceed;
    }
}
