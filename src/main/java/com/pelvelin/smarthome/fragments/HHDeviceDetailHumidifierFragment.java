/*
 * Shows and controls a humidifier on its device detail screen. Device properties arrive one at a
 * time in updateOtherPropertyUI, where each is stored in a field, and the whole panel is then
 * redrawn from all the stored values. User actions on the mist icons, humidity and timer controls,
 * and work mode labels each go through a handler. That handler first asks
 * isCanSetValueToDeviceHandler, then shows the progress popup and writes one datapoint through
 * _deviceModel.setDatapoint. The isSetHumi and isSetTimer flags link the write handlers to the
 * redraw, so a pending write is not undone by an incoming property update. A change from sleep to
 * night light mode is sent as two chained writes.
 */
package com.pelvelin.smarthome.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.mitenia.agilelink.framework.ViewModel;
import com.mitenia.aylasdk.AylaDatapoint;
import com.mitenia.aylasdk.AylaProperty;
import com.mitenia.aylasdk.error.AylaError;
import com.pelvelin.OEMInfo;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.logmanage.HHLog;
import com.pelvelin.smarthome.util.AnimationUtil;
import com.sunvalley.sunhome.R;

import java.io.File;

/**
 * Receives CompoundButton changes itself, while work mode labels, the radio group and the seekbars
 * use the listener fields at the end of the class. The humidity and timer switches only get this
 * listener attached inside updateOtherPropertyUI, so they send nothing before the first property
 * update.
 */
public class HHDeviceDetailHumidifierFragment extends HHDeviceDetailFragment implements CompoundButton.OnCheckedChangeListener {
    public static final String LOG_TAG = "DetailHumidifierFragment";

    protected RelativeLayout dcd_humidifier_seekbarrl;
    protected RelativeLayout dcd_timer_seekbarrl;

    protected TextView dcd_workmode_normaltv;
    protected TextView dcd_workmode_nightlighttv;
    protected TextView dcd_workmode_sleepmodletv;
    protected SeekBar dcd_humidistat_seekbar;
    protected TextView device_curr_humidifierinfotv;
    protected SeekBar dcd_timer_seekbar;
    protected ImageView mist_smalliv;
    protected ImageView mist_middleiv;
    protected ImageView mist_bigiv;
    protected ImageView dcd_humidifier_addiv;
    protected ImageView dcd_humidifier_minusiv;
    protected ImageView dcd_timer_addiv;
    protected ImageView dcd_timer_minusiv;
    protected ImageView device_waterIV;
    protected ImageView device_mistStateIV;
    protected TextView dcd_timer_currtimertv;
    protected TextView dcd_timer_closetimertv;

    /**
     * Mist level 1, 2 or 3. refreshMistView matches no branch for other values, so a device value
     * outside that range leaves all three icons as they were.
     */
    protected int mMistValue = 1;

    // 当前湿度控制值 30 + 5 * seekbar值, 0关闭
    protected int mHumiValue = 0;
    // 当前seekbar值
    protected int mHumiSeekBarValue = 0;

    // 定时器小时数
    protected int mTimerValue = 0;
    // seekbar值的偏移量
    protected int mTimerAddValue = 1;
    // seekbar * 倍值
    protected int mTimerMultiplyValue = 1;
    // 定时器seekbar最大值
    protected int mTimerSeekBarMaxValue = 23;
    // 当前seekbar值
    protected int mTimerSeekBarValue = 0;

    //工作模式 0普通模式 1夜灯模式 2睡眠模式
    protected boolean isSleepMode = false;
    protected boolean isNightLightMode = false;
    /**
     * Mode 0 normal, 1 night light, 2 sleep. workModeSwtichHandler stores the new mode before the
     * device replies, while workModeHandler(int) stores it only after a successful write.
     */
    protected int mWorkModeValue = 0;
    protected TextView dcd_humidifier_curhumitv;
    protected RelativeLayout hh_layout_workmode;
    protected RelativeLayout hh_layout_humidifier;
    protected Switch dcd_humidifier_switch;
    protected Switch dcd_timer_switch;

    protected RelativeLayout dcd_humidifier_showrl;
    protected TextView device_curr_humidifiershowtv;
    protected RelativeLayout dcd_timer_showrl;

    /**
     * True from the start of a timer write until its callback, so updateOtherPropertyUI keeps the
     * user's seekbar position instead of resetting it to the older device value.
     */
    protected boolean isSetTimer = false;
    /**
     * True from the start of a humidity write until its callback, with the same effect on the
     * humidity seekbar as isSetTimer has on the timer seekbar.
     */
    protected boolean isSetHumi = false;


    /**
     * Only the DSN is stored, under "DeviceDSN". deviceModel and its device must be non-null
     * because getDsn is called on them here.
     */
    public static HHDeviceDetailHumidifierFragment newInstance(ViewModel deviceModel) {
        HHDeviceDetailHumidifierFragment fragment = new HHDeviceDetailHumidifierFragment();
        Bundle hhDeviceBundle = new Bundle();
        hhDeviceBundle.putString("DeviceDSN", deviceModel.getDevice().getDsn());
        fragment.setArguments(hhDeviceBundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    protected void createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Assigned before super.createView so the value is already in place when that call runs.
        FRAGMENT_RESOURCE_ID = R.layout.hh_fragment_device_detailhumidifier;
        super.createView(layoutInflater, viewGroup, bundle);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // getItem(0) throws if the menu is empty, so this relies on the superclass menu holding at
        // least one entry, and that first entry is hidden on this screen.
        MenuItem item = menu.getItem(0);
        item.setVisible(false);
    }


    @Override
    protected void initView() {
        super.initView();

        device_waterIV = (ImageView) view.findViewById(R.id.device_waterIV);
        device_mistStateIV = (ImageView) view.findViewById(R.id.device_mistStateIV);
        device_curr_humidifiershowtv = (TextView) view.findViewById(R.id.device_curr_humidifiershowtv);
        device_curr_humidifierinfotv = (TextView) view.findViewById(R.id.device_curr_humidifierinfotv);
        dcd_humidifier_switch = (Switch) view.findViewById(R.id.dcd_humidifier_switch);
        dcd_timer_switch = (Switch) view.findViewById(R.id.dcd_timer_switch);

        hh_layout_workmode = (RelativeLayout) view.findViewById(R.id.hh_layout_workmode);
        dcd_workmode_normaltv = (TextView) view.findViewById(R.id.dcd_workmode_normaltv);
        dcd_workmode_nightlighttv = (TextView) view.findViewById(R.id.dcd_workmode_nightlighttv);
        dcd_workmode_sleepmodletv = (TextView) view.findViewById(R.id.dcd_workmode_sleepmodletv);

        hh_layout_humidifier = (RelativeLayout) view.findViewById(R.id.hh_layout_humidifier);
        //湿度
        dcd_humidifier_seekbarrl = (RelativeLayout) view.findViewById(R.id.dcd_humidifier_seekbarrl);
        dcd_humidifier_showrl = (RelativeLayout) view.findViewById(R.id.dcd_humidifier_showrl);
        // The show panels start hidden, and this class only ever sets them to GONE.
        dcd_humidifier_showrl.setVisibility(View.GONE);
        dcd_humidifier_curhumitv = (TextView) view.findViewById(R.id.dcd_humidifier_curhumitv);
        dcd_humidifier_addiv = (ImageView) view.findViewById(R.id.dcd_humidifier_addiv);
        dcd_humidifier_minusiv = (ImageView) view.findViewById(R.id.dcd_humidifier_minusiv);

        //定时器
        dcd_timer_seekbarrl = (RelativeLayout) view.findViewById(R.id.dcd_timer_seekbarrl);

        dcd_timer_showrl = (RelativeLayout) view.findViewById(R.id.dcd_timer_showrl);
        dcd_timer_showrl.setVisibility(View.GONE);
        dcd_timer_currtimertv = (TextView) view.findViewById(R.id.dcd_timer_currtimertv);
        dcd_timer_closetimertv = (TextView) view.findViewById(R.id.dcd_timer_closetimertv);
        dcd_timer_addiv = (ImageView) view.findViewById(R.id.dcd_timer_addiv);
        dcd_timer_minusiv = (ImageView) view.findViewById(R.id.dcd_timer_minusiv);

        dcd_humidistat_seekbar = (SeekBar) view.findViewById(R.id.dcd_humidistat_seekbar);
        dcd_timer_seekbar = (SeekBar) view.findViewById(R.id.dcd_timer_seekbar);

        mist_smalliv = (ImageView) view.findViewById(R.id.mist_smalliv);
        mist_middleiv = (ImageView) view.findViewById(R.id.mist_middleiv);
        mist_bigiv = (ImageView) view.findViewById(R.id.mist_bigiv);

        // images is filled by a field initializer, so it is ready when initView runs.
        // updateOtherPropertyUI later only toggles this view's visibility.
        AnimationUtil.showFrameAnimation(getContext(), images, device_mistStateIV);
    }

    @Override
    protected void bindingListener() {
        // Work mode labels go to the onClickListener field, while the plus/minus and mist icons go
        // to this class's onClick, which passes unknown ids on to super.onClick. The switches are
        // not bound here.
        super.bindingListener();
        /** 湿度页面的监听器 start*/
        //普通模式监听器
        dcd_workmode_normaltv.setOnClickListener(onClickListener);
        //夜灯模式监听器
        dcd_workmode_nightlighttv.setOnClickListener(onClickListener);
        //睡眠模式监听器
        dcd_workmode_sleepmodletv.setOnClickListener(onClickListener);
        //湿度添加监听器
        dcd_humidifier_addiv.setOnClickListener(this);
        //湿度减少监听器
        dcd_humidifier_minusiv.setOnClickListener(this);
        //计时器添加监听器
        dcd_timer_addiv.setOnClickListener(this);
        //计时器减少监听器
        dcd_timer_minusiv.setOnClickListener(this);
        //mist_small
        mist_smalliv.setOnClickListener(this);
        //middle
        mist_middleiv.setOnClickListener(this);
        //big
        mist_bigiv.setOnClickListener(this);
        //湿度seekbar
        dcd_humidistat_seekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        //定时器seekbar
        dcd_timer_seekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        /** 湿度页面的监听器 end*/
    }


    // 实时湿度
    protected int currHumi = 0;
    // 定时器剩余时间
    protected long closeTime = 0;
    // 是否加水 0有水 1缺水
    protected int isWater = 0;
    // 雾化状态 1雾化中
    protected int isMistState = 0;

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // On writes 30, the lowest set point (seekbar position 0). Off writes 0, which
        // updateOtherPropertyUI reads as humidity control off.
        if (compoundButton.getId() == R.id.dcd_humidifier_switch) {
            if (isChecked) {
                humidistatClickHandler(30);
            } else {
                humidistatClickHandler(0);
            }

        } else if (compoundButton.getId() == R.id.dcd_timer_switch) {
            if (isChecked) {
                // On writes mTimerAddValue, which is 1, the value of seekbar position 0.
                timerChangeHandler(mTimerAddValue);
            } else {
                // 关闭定时器就是传0
                timerChangeHandler(0);
            }
        } else if (compoundButton.getId() == R.id.dcd_sleepmode_switch) {
            // Sleep and night light are exclusive here. Switching one on clears the other,
            // switching one off leaves the other as it is, and workModeSwtichHandler maps the pair
            // to a mode number.
            isSleepMode = isChecked;
            if (isChecked) {
                isNightLightMode = !isChecked;
            }
            workModeSwtichHandler();
        } else if (compoundButton.getId() == R.id.dcd_nlmode_switch) {
            isNightLightMode = isChecked;
            if (isChecked) {
                isSleepMode = !isChecked;
            }
            workModeSwtichHandler();
        } else if (compoundButton.getId() == R.id.dcd_workmode_normalrb) {
            // Radio button ids map straight to modes 0, 1 and 2.
            workModeRadioButtonHandler(0);
        } else if (compoundButton.getId() == R.id.dcd_workmode_nightlightrb) {
            workModeRadioButtonHandler(1);
        } else if (compoundButton.getId() == R.id.dcd_workmode_sleepmodlerb) {
            workModeRadioButtonHandler(2);
        }
    }

    @Override
    public void onClick(View view) {
        // Mist icons write levels 1 to 3, and the icon selection changes only after the device
        // accepts the write.
        if (view.getId() == R.id.mist_smalliv) {// 雾量大小 1 2 3 代表 小 中 大
            mistClickHandler(1);
        } else if (view.getId() == R.id.mist_middleiv) {// 雾量大小 1 2 3 代表 小 中 大
            mistClickHandler(2);
        } else if (view.getId() == R.id.mist_bigiv) {// 雾量大小 1 2 3 代表 小 中 大
            mistClickHandler(3);
        } else if (view.getId() == R.id.dcd_humidifier_addiv) {// 湿度+按钮

            // Progress 0..13 maps to progress * 5 + 30, so 30..95, and a + tap at 13 is ignored.
            // Example: progress 4 becomes 5 and writes 55.
            int i = dcd_humidistat_seekbar.getProgress() + 1;
            if (i > 13) {
                return;
            }

            // The seekbar moves before the write, and isSetHumi holds it there until the callback.
            // After a failed write it stays put until the next property update redraws it.
            dcd_humidistat_seekbar.setProgress(i);
            humidistatClickHandler(i * 5 + 30);
        } else if (view.getId() == R.id.dcd_humidifier_minusiv) {// 湿度-按钮

            // A - tap at progress 0 (30%) is ignored rather than turning humidity off; only the
            // switch writes 0.
            int i = dcd_humidistat_seekbar.getProgress() - 1;
            if (i < 0) {
                return;
            }
            dcd_humidistat_seekbar.setProgress(i);
            humidistatClickHandler(i * 5 + 30);
        } else if (view.getId() == R.id.dcd_timer_addiv) {// 定时器+按钮

            // With mTimerMultiplyValue 1 and mTimerAddValue 1, progress 0..23 maps to 1..24.
            // Example: progress 5 becomes 6 and writes 6 * 1 + 1 = 7.
            int i = dcd_timer_seekbar.getProgress() + 1;
            if (i > mTimerSeekBarMaxValue) {
                return;
            }

            dcd_timer_seekbar.setProgress(i);
            timerChangeHandler(i * mTimerMultiplyValue + mTimerAddValue);
        } else if (view.getId() == R.id.dcd_timer_minusiv) {// 定时器-按钮

            // A - tap at progress 0 (value 1) is ignored, so the timer can only be cleared with
            // its switch, which writes 0.
            int i = dcd_timer_seekbar.getProgress() - 1;
            if (i < 0) {
                return;
            }
            dcd_timer_seekbar.setProgress(i);
            timerChangeHandler(i * mTimerMultiplyValue + mTimerAddValue);
        } else {
            // Ids not handled here, such as those bound by the superclass, go to the superclass
            // handler.
            super.onClick(view);
        }
    }

    @Override
    protected void updateOtherPropertyUI(AylaProperty property) {
        // Each call stores one property by name, then redraws the whole panel from all stored
        // fields. Values are cast with (int), so a non-null value must be an Integer or the cast
        // throws.
        super.updateOtherPropertyUI(property);
        if (property.getName().equals("mist")) {//量     1 2 3 小 中 大
            if (property.getValue() == null) {
                // A missing mist value falls back to small (1).
                mMistValue = 1;
            } else {
                mMistValue = (int) property.getValue();
            }
        } else if (property.getName().equals("humi")) {// 当前湿度控制值
            if (property.getValue() == null) {
                mHumiValue = 0;
                mHumiSeekBarValue = 0;
            } else {
                mHumiValue = (int) property.getValue();
                // Reverse of progress * 5 + 30, so humi 55 gives (55 - 30) / 5 = 5. Off (0) gives
                // -6, and values off the 5% grid are truncated, so 52 gives 4.
                mHumiSeekBarValue = (mHumiValue - 30) / 5;
            }

        } else if (property.getName().equals("timer")) { // 设置时长
            if (property.getValue() == null) {
                // -1 marks no timer, and the redraw below turns the timer switch off when
                // mTimerSeekBarValue is -1.
                mTimerValue = -1;
                mTimerSeekBarValue = -1;
            } else {
                mTimerValue = (int) property.getValue();
                // Reverse of progress + 1, so timer 7 gives progress 6. A device timer of 0 gives
                // (0 - 1) / 1 = -1, so it shows as not set, the same as a missing value.
                mTimerSeekBarValue = (mTimerValue - mTimerAddValue) / mTimerMultiplyValue;
            }
        } else if (property.getName().equals("workmode")) { // 当前工作模式
            if (property.getValue() == null) {
                mWorkModeValue = 0;
            } else {
                mWorkModeValue = (int) property.getValue();
            }
        } else if (property.getName().equals("realhumi")) { // 实时湿度
            if (property.getValue() == null) {
                currHumi = 0;
            } else {
                currHumi = (int) property.getValue();
            }
        } else if (property.getName().equals("remain")) { // 定时器剩余时间
            if (property.getValue() == null) {
                closeTime = 0;
            } else {
                // The Integer is unboxed and widened to long.
                closeTime = Long.valueOf((int) property.getValue());
            }
        } else if (property.getName().equals("mistSt")) { // 雾化状态
            if (property.getValue() == null) {
                isMistState = 0;
            } else {
                isMistState = (int) property.getValue();
            }
        } else if (property.getName().equals("water")) { // 缺水状态
            if (property.getValue() == null) {
                isWater = 0;
            } else {
                isWater = (int) property.getValue();
            }
        }

        // 雾量大小 更新UI
        refreshMistView();
        // 定时UI
        dcd_timer_currtimertv.setText(mTimerValue + "H");

        // Skipped while a timer write is pending, so the seekbar keeps the position the user just
        // chose.
        if (!isSetTimer) {
            dcd_timer_seekbar.setProgress(mTimerSeekBarValue);
        }

        // Skipped while a humidity write is pending, for the same reason.
        if (!isSetHumi) {
            dcd_humidistat_seekbar.setProgress(mHumiSeekBarValue);
        }


        // Humidity 0 means control off: the switch is unchecked and the seekbar panel hidden.
        // Otherwise the set point is shown, for example "55%".
        if (mHumiValue == 0) {
            dcd_humidifier_curhumitv.setText("");
            // The listener is removed around setChecked so that showing device state does not call
            // onCheckedChanged and write the value back. Re-adding it also attaches this listener
            // for the first time.
            dcd_humidifier_switch.setOnCheckedChangeListener(null);
            dcd_humidifier_switch.setChecked(false);
            dcd_humidifier_switch.setOnCheckedChangeListener(this);
            dcd_humidifier_seekbarrl.setVisibility(View.GONE);
        } else {
            dcd_humidifier_curhumitv.setText(mHumiValue + "%");
            dcd_humidifier_switch.setOnCheckedChangeListener(null);
            dcd_humidifier_switch.setChecked(true);
            dcd_humidifier_switch.setOnCheckedChangeListener(this);
            dcd_humidifier_seekbarrl.setVisibility(View.VISIBLE);

        }

        // 定时显示 -1 表示未设置定时
        if (mTimerSeekBarValue == -1) {
            // With no timer, the "H" label set above is blanked, the seekbar is disabled and its
            // panel hidden.
            dcd_timer_switch.setOnCheckedChangeListener(null);
            dcd_timer_switch.setChecked(false);
            dcd_timer_switch.setOnCheckedChangeListener(this);
            dcd_timer_currtimertv.setText("");
            dcd_timer_seekbar.setEnabled(false);
            dcd_timer_closetimertv.setText("");
            dcd_timer_seekbarrl.setVisibility(View.GONE);
        } else {
            dcd_timer_switch.setOnCheckedChangeListener(null);
            dcd_timer_switch.setChecked(true);
            dcd_timer_switch.setOnCheckedChangeListener(this);
            // Re-enabled here, but enableView below disables it again when the device is off.
            dcd_timer_seekbar.setEnabled(true);
            // A remaining value of 0 shows an empty label.
            if (closeTime == 0) {
                dcd_timer_closetimertv.setText("");
            } else {
                // Splits the value into value / 60 and value % 60 and pads each single digit with
                // a leading zero. Example: 125 gives 2 and 5, shown as "02:05", while 6000 gives
                // "100:00" because only single digits are padded.
                int seconds = (int) closeTime;
                int temp = seconds / 60;
                seconds = seconds % 60;
                String dateStr = "" + temp;
                String str = dateStr.toString();
                if (str.length() == 1) {
                    dateStr = "0" + temp;
                } else {
                    dateStr = temp + "";
                }

                dateStr += ":";

                String secondsStr = "" + seconds;
                String str1 = secondsStr.toString();
                if (str1.length() == 1) {
                    secondsStr = "0" + seconds;
                } else {
                    secondsStr = seconds + "";
                }

                dateStr += secondsStr;
                dcd_timer_closetimertv.setText(dateStr);
            }


            dcd_timer_seekbarrl.setVisibility(View.VISIBLE);
        }

        // Real-time humidity is shown as a bare number.
        device_curr_humidifiershowtv.setText(currHumi + "");
        // 刷新工作模式
        refreshWorkModeView();
        // The title is reset to the friendly name on every property update.
        // HHMainActivity.getInstance() and its action bar must be non-null here.
        HHMainActivity.getInstance().getSupportActionBar().setTitle(_deviceModel.getDevice().getFriendlyName());
        // Runs after the switches and timer seekbar were set, so when the device is off it
        // overrides their enabled states.
        if (isSwitchValue) {
            enableView(true);
        } else {
            enableView(false);
        }

        // 0 means water is present; any other value shows the low-water icon.
        if (isWater == 0) {
            device_waterIV.setVisibility(View.GONE);
        } else {
            device_waterIV.setVisibility(View.VISIBLE);
        }
        // Only 1 shows the misting animation view; every other value hides it.
        if (isMistState == 1) {
            device_mistStateIV.setVisibility(View.VISIBLE);
        } else {
            device_mistStateIV.setVisibility(View.GONE);
        }
    }

    /**
     * Covers the humidity, timer, mist and work mode controls, keyed to isSwitchValue from
     * updateOtherPropertyUI.
     */
    private void enableView(boolean isEnable) {
        dcd_humidistat_seekbar.setEnabled(isEnable);
        dcd_humidifier_switch.setEnabled(isEnable);
        dcd_humidifier_minusiv.setEnabled(isEnable);
        dcd_humidifier_addiv.setEnabled(isEnable);
        dcd_timer_seekbar.setEnabled(isEnable);
        dcd_timer_switch.setEnabled(isEnable);
        dcd_timer_minusiv.setEnabled(isEnable);
        dcd_timer_addiv.setEnabled(isEnable);
        mist_smalliv.setEnabled(isEnable);
        mist_middleiv.setEnabled(isEnable);
        mist_bigiv.setEnabled(isEnable);
        dcd_workmode_normaltv.setEnabled(isEnable);
        dcd_workmode_nightlighttv.setEnabled(isEnable);
        dcd_workmode_sleepmodletv.setEnabled(isEnable);
    }

    /**
     * Selects exactly one label for modes 0 to 2, and any other value leaves all three as they
     * were. The onClickListener reads these selected states to decide what a tap means, so they
     * must match mWorkModeValue.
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

    @Override
    protected void updatePlugDeviceUI() {
        super.updatePlugDeviceUI();

        int textColorWhite = ContextCompat.getColor(getContext(), R.color.disabled_text);
        String imageLocalPath;
        int drawableRid;

        // With power off, the image path gets the "_close" suffix. The local file is shown if it
        // exists; otherwise the image is left as it is.
        if (isSwitchValue) {
            int textColorBlue = ContextCompat.getColor(getContext(), R.color.grey_white_1000);
            imageLocalPath = (OEMInfo.getDeviceImagePath() + _deviceModel.getDevice().getDsn());
            drawableRid = R.drawable.hh_pluground;
        } else {
            imageLocalPath = (OEMInfo.getDeviceImagePath() + _deviceModel.getDevice().getDsn() + "_close");
            drawableRid = R.drawable.hh_plugcloseround;
        }
        File localfile = new File(imageLocalPath);
        if (localfile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(imageLocalPath);
            _imageView.setImageBitmap(bitmap);
        }
    }

    //雾量
    private void mistClickHandler(final int mistValue) {
        // A refused write returns before showPW, so no popup is left open.
        if(!isCanSetValueToDeviceHandler()){
            return;
        }
        progressPW.showPW(fderl);
        // On success the stored level and icons update at once, without waiting for the device to
        // report mist again. On error only a log entry is written and the icons keep the old
        // level.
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

    //湿度
    private void humidistatClickHandler(final int humidity) {
        if(!isCanSetValueToDeviceHandler()){
            return;
        }
        // Set before the write and cleared in the callback whether or not the write failed.
        isSetHumi = true;
        progressPW.showPW(fderl);
        _deviceModel.setDatapoint("humi", humidity, new ViewModel.SetDatapointListener() {
            @Override
            public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                progressPW.dismissPW();
                isSetHumi = false;
                // Nothing local changes on success; the humidity controls change when the device
                // next reports humi.
                if (error != null) {
                    String msg = error.getMessage();
                    HHLog.writeMsg(HHDeviceDetailFragment.class, 8, "error " + msg);
                }
            }
        });
    }

    // 定时器
    private void timerChangeHandler(final int timerValue) {
        if(!isCanSetValueToDeviceHandler()){
            return;
        }
        // Set before the write and cleared in the callback on success or error, so the timer
        // seekbar is held only while the write is pending.
        isSetTimer = true;
        progressPW.showPW(fderl);
        _deviceModel.setDatapoint("timer", timerValue, new ViewModel.SetDatapointListener() {
            @Override
            public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                progressPW.dismissPW();
                isSetTimer = false;
                if (error != null) {
                    String msg = error.getMessage();
                    HHLog.writeMsg(HHDeviceDetailFragment.class, 8, "error " + msg);
                }
            }
        });
    }

    // 设置工作模式并下发
    private void workModeRadioButtonHandler(int workMode) {
        // The local mode is set only after the device accepts the write.
        workModeHandler(workMode);
    }

    // 睡眠模式和夜灯模式切换
    protected void workModeSwtichHandler() {
        // Both flags true matches no branch and leaves mWorkModeValue unchanged; callers in this
        // class clear one flag when setting the other. The mode is stored before the write, so if
        // the write fails mWorkModeValue already holds the new mode while the labels still show
        // the old one.
        if (!isSleepMode && !isNightLightMode) {
            mWorkModeValue = 0;
        } else if (!isSleepMode && isNightLightMode) {
            mWorkModeValue = 1;
        } else if (isSleepMode && !isNightLightMode) {
            mWorkModeValue = 2;
        }
        workModeHandler();
    }

    protected void setWorkModeValue(int workMode) {
        // Only a change from sleep (2) to night light (1) goes through normal first. Every other
        // change, including one to the same mode, is written directly, and a mWorkModeValue
        // outside 0..2 sends nothing.
        if (mWorkModeValue == 0) {
            workModeHandler(workMode);
        } else if (mWorkModeValue == 1) {
            workModeHandler(workMode);
        } else if (mWorkModeValue == 2) {
            if (workMode == 1) {
                workModeSleepToNLHandler(workMode);
            } else {
                workModeHandler(workMode);
            }
        }
    }

    // 工作模式
    protected void workModeHandler() {
        // Writes the already-updated mWorkModeValue rather than a parameter, and the labels are
        // refreshed only on success.
        if(!isCanSetValueToDeviceHandler()){
            return;
        }

        progressPW.showPW(fderl);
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

    // 睡眠模式切到夜灯模式: 先切回普通模式, 再设置目标模式
    private void workModeSleepToNLHandler(final int workMode) {
        if(!isCanSetValueToDeviceHandler()){
            return;
        }

        // The popup is dismissed here only on error. On success it stays open for the second
        // write, which sees it showing, skips showPW and dismisses it in its own callback.
        progressPW.showPW(fderl);
        _deviceModel.setDatapoint("workmode", 0, new ViewModel.SetDatapointListener() {
            @Override
            public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                if (error != null) {
                    progressPW.dismissPW();
                    String msg = error.getMessage();
                    HHLog.writeMsg(HHDeviceDetailFragment.class, 8, "error " + msg);
                } else {
                    // Pauses 100 ms between the normal-mode write and the target write. If the
                    // first write fails, the second is never sent.
                    SystemClock.sleep(100L);
                    workModeHandler(workMode);
                }
            }
        });

    }

    private void workModeHandler(final int workMode) {
        if(!isCanSetValueToDeviceHandler()){
            return;
        }
        // Skips showPW when the popup is already open, as it is when called from
        // workModeSleepToNLHandler.
        if (!progressPW.popupWindow.isShowing()) {
            progressPW.showPW(fderl);
        }
        _deviceModel.setDatapoint("workmode", workMode, new ViewModel.SetDatapointListener() {
            @Override
            public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                progressPW.dismissPW();
                if (error != null) {
                    String msg = error.getMessage();
                    HHLog.writeMsg(HHDeviceDetailFragment.class, 8, "error " + msg);
                } else {
                    // The mode is stored only after the device accepts it, so on failure
                    // mWorkModeValue and the labels keep the previous mode.
                    mWorkModeValue = workMode;
                    refreshWorkModeView();
                }
            }
        });
    }

    //设置mist小中大的view
    private void refreshMistView() {
        // Called from updateOtherPropertyUI and after each successful mist write.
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

    @Override
    protected boolean isCanSetValueToDeviceHandler() {
        // Adds a water check to the superclass check. When the superclass allows writes and
        // isWater is 1, a long toast is shown and the write is refused. Other non-zero isWater
        // values still allow writes, although they show the low-water icon.
        boolean canSetValueToDeviceHandler = super.isCanSetValueToDeviceHandler();
        if(canSetValueToDeviceHandler){
            if(isWater == 1){
                Toast.makeText(getContext(), R.string.deviceDetail_text_humiWaterless, Toast.LENGTH_LONG).show();
                canSetValueToDeviceHandler = false;
            }else{
                canSetValueToDeviceHandler = true;
            }
        }
        return canSetValueToDeviceHandler;
    }

    /**
     * Frame drawables, in play order, for the animation started on device_mistStateIV in initView.
     */
    protected int[] images = {R.drawable.hh_set_bg_animation_00001,
            R.drawable.hh_set_bg_animation_00003,
            R.drawable.hh_set_bg_animation_00005,
            R.drawable.hh_set_bg_animation_00007,
            R.drawable.hh_set_bg_animation_00009,
            R.drawable.hh_set_bg_animation_00011,
            R.drawable.hh_set_bg_animation_00013,
            R.drawable.hh_set_bg_animation_00015,
            R.drawable.hh_set_bg_animation_00017,
            R.drawable.hh_set_bg_animation_00019,};

    /**
     * Work mode labels act as toggles: the target mode is read from the tapped label's selected
     * state, not from mWorkModeValue.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.dcd_workmode_normaltv) {
                workModeRadioButtonHandler(0);
            } else if (view.getId() == R.id.dcd_workmode_nightlighttv) {
                // An unselected night light label turns night light on, clears sleep and asks for
                // mode 1. A selected one turns it off, and the mode then becomes 2 if isSleepMode
                // is still true, else 0.
                isNightLightMode = !dcd_workmode_nightlighttv.isSelected();
                int workMode = 0;
                if (isNightLightMode) {
                    isSleepMode = !isNightLightMode;
                }

                if (isSleepMode || isNightLightMode) {
                    if (!isSleepMode && isNightLightMode) {
                        workMode = 1;
                    } else if (isSleepMode && !isNightLightMode) {
                        workMode = 2;
                    }
                }
                // Goes through setWorkModeValue so that a change from sleep to night light is sent
                // as two writes.
                setWorkModeValue(workMode);
            } else if (view.getId() == R.id.dcd_workmode_sleepmodletv) {
                // Mirrors the night light case: an unselected sleep label gives mode 2 and clears
                // night light, while a selected one gives 1 if isNightLightMode is still true,
                // else 0.
                isSleepMode = !dcd_workmode_sleepmodletv.isSelected();
                int workMode = 0;
                if (isSleepMode) {
                    isNightLightMode = !isSleepMode;
                }
                if (isSleepMode || isNightLightMode) {
                    if (!isSleepMode && isNightLightMode) {
                        workMode = 1;
                    } else if (isSleepMode && !isNightLightMode) {
                        workMode = 2;
                    }
                }
                setWorkModeValue(workMode);
            }
        }
    };

    /**
     * Maps the checked radio button to modes 0 to 2, like onCheckedChanged.
     */
    RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            int id = radioGroup.getCheckedRadioButtonId();
            if (id == R.id.dcd_workmode_normalrb) {
                workModeRadioButtonHandler(0);
            } else if (id == R.id.dcd_workmode_nightlightrb) {
                workModeRadioButtonHandler(1);
            } else if (id == R.id.dcd_workmode_sleepmodlerb) {
                workModeRadioButtonHandler(2);
            }
        }
    };

    /**
     * Only the end of a drag sends a write, so one drag sends one datapoint.
     */
    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // When writes are refused, the seekbar stays where the user left it until the next
            // property update resets it, because no write is pending.
            if(!isCanSetValueToDeviceHandler()){
                return;
            }

            if (seekBar.getId() == R.id.dcd_humidistat_seekbar) {
                // 湿度 = seekbar值 * 5 + 30
                int pro = seekBar.getProgress() * 5 + 30;
                humidistatClickHandler(pro);
            } else if (seekBar.getId() == R.id.dcd_timer_seekbar) {
                // Same mapping as the timer + and - buttons, so with the current fields progress
                // 0..23 gives 1..24.
                int pro = seekBar.getProgress() * mTimerMultiplyValue + mTimerAddValue;
                timerChangeHandler(pro);
            }
        }
    };
}
