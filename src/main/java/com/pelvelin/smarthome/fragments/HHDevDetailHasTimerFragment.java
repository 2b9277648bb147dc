/*
 * Switch-detail fragment that adds an auto-off timer panel: a switch, a seekbar with plus and
 * minus buttons, and a remaining-time label. Property updates for "timer", "remain" and "workmode"
 * are parsed here; all other properties go to the parent class. A seekbar position maps to a
 * device timer value as progress*mTimerMultiplyValue+mTimerAddValue, and back as
 * (value-mTimerAddValue)/mTimerMultiplyValue; subclasses change these factors in onCreate. Every
 * user change goes through timerChangeHandler, which sends the "timer" datapoint and sets
 * isSetTimer. While that flag is set, incoming updates do not move the seekbar. The timer widgets
 * are used only when the layout contains hh_layout_timer.
 */
package com.pelvelin.smarthome.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.mitenia.agilelink.framework.ViewModel;
import com.mitenia.aylasdk.AylaDatapoint;
import com.mitenia.aylasdk.AylaProperty;
import com.mitenia.aylasdk.error.AylaError;
import com.pelvelin.smarthome.logmanage.HHLog;
import com.sunvalley.sunhome.R;

/**
 * 公共：定时关闭开关、定时关闭时间。
 */
public class HHDevDetailHasTimerFragment extends HHDevDetailSwitchFragment {

    public static final String LOG_TAG = "DetailHasTimer";
    protected RelativeLayout hh_layout_timer;

    // 定时关闭开关状态
    protected Switch dcd_timer_switch;
    // 设置定时关闭时间
    protected RelativeLayout dcd_timer_showrl;
    protected TextView dcd_timer_currtimertv;
    protected TextView dcd_timer_closetimertv;
    protected ImageView dcd_timer_addiv;
    protected ImageView dcd_timer_minusiv;
    protected RelativeLayout dcd_timer_seekbarrl;
    protected SeekBar dcd_timer_seekbar;

    /**
     * Unit suffixes that are appended to the timer value in the current-timer label.
     */
    protected final String CT_SHOW_H = "H";
    protected final String CT_SHOW_M = "M";
    protected final int CT_H = 1;
    protected final int CT_M = 2;
    protected int mCloseTimeType = CT_H;// 定时关闭时间类型
    protected String mCloseTimeUnit = CT_SHOW_H;// 定时关闭时间显示单位
    /**
     * -1 means no timer is set, which happens when the "timer" property is null.
     */
    protected int mTimerValue = 0;// 定时关闭时间数据值
    /**
     * With the defaults (add 1, multiply 1), seekbar progress 0..23 maps to timer values 1..24.
     */
    protected int mTimerAddValue = 1;// 定时关闭时间增加值
    protected int mTimerMultiplyValue = 1;// 定时关闭时间乘数
    /**
     * Caps only the plus button; this class does not apply it to the seekbar's own max.
     */
    protected int mTimerSeekBarMaxValue = 23;// 定时关闭时间拖动进度条最大值
    protected int mTimerSeekBarValue = 0;// 定时关闭时间拖动进度条值
    protected long mCloseTime = 0;// 剩余关闭时间
    /**
     * True while a timer request is pending; it stops property updates from moving the seekbar
     * under the user.
     */
    protected boolean isSetTimer = false;// 是否发送了定时关闭指令
    protected int mWorkModeValue = 0;// 工作模式

    /**
     * Create a new instance of this fragment for the given device
     */
    public static HHDevDetailHasTimerFragment newInstance(ViewModel deviceViewModel) {
        HHDevDetailHasTimerFragment f = new HHDevDetailHasTimerFragment();
        Bundle args = new Bundle();
        args.putString("DeviceDSN", deviceViewModel.getDevice().getDsn());
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();

        // The timer views are looked up only if the layout contains this container; the listener
        // binding and the UI refresh below check it as well.
        hh_layout_timer = (RelativeLayout) view.findViewById(R.id.hh_layout_timer);
        if (hh_layout_timer != null) {
            dcd_timer_seekbarrl = (RelativeLayout) view.findViewById(R.id.dcd_timer_seekbarrl);
            dcd_timer_switch = (Switch) view.findViewById(R.id.dcd_timer_switch);
            dcd_timer_showrl = (RelativeLayout) view.findViewById(R.id.dcd_timer_showrl);
            // The show row starts hidden, and nothing in this class makes it visible again.
            dcd_timer_showrl.setVisibility(View.GONE);
            dcd_timer_currtimertv = (TextView) view.findViewById(R.id.dcd_timer_currtimertv);
            dcd_timer_closetimertv = (TextView) view.findViewById(R.id.dcd_timer_closetimertv);

            dcd_timer_addiv = (ImageView) view.findViewById(R.id.dcd_timer_addiv);
            dcd_timer_minusiv = (ImageView) view.findViewById(R.id.dcd_timer_minusiv);
            dcd_timer_seekbar = (SeekBar) view.findViewById(R.id.dcd_timer_seekbar);
        }
    }

    @Override
    protected void bindListener() {
        super.bindListener();
        if (hh_layout_timer != null) {
            // The timer switch's listener is not set here; updateUIByProperty attaches it after
            // each refresh.
            dcd_timer_seekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);
            dcd_timer_addiv.setOnClickListener(this);
            dcd_timer_minusiv.setOnClickListener(this);
        }
    }

    @Override
    protected void delayCloseHandler() {
        // Clears the pending flag whenever the progress popup is closed, before the parent's close
        // logic runs.
        isSetTimer = false;
        super.delayCloseHandler();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void updateUIByProperty(AylaProperty property) {
        // 处理自己使用的数据
        if (property.getName().equals("timer")) {
            if (property.getValue() == null) {
                // A null timer is marked -1, which the refresh below treats as timer off.
                mTimerValue = -1;
                mTimerSeekBarValue = -1;
            } else {
                mTimerValue = (Integer) property.getValue();
                // Integer division inverts the seekbar mapping: with add 2 and multiply 2, value 6
                // gives (6-2)/2 = 2.
                mTimerSeekBarValue = (mTimerValue - mTimerAddValue) / mTimerMultiplyValue;
            }
        } else if (property.getName().equals("remain")) {
            if (property.getValue() == null) {
                mCloseTime = 0;
            } else {
                // The value is unboxed from the property object; null means nothing remains and
                // clears the label.
                mCloseTime = (int) property.getValue();
            }
        } else if (property.getName().equals("workmode")) {
            if (property.getValue() == null) {
                mWorkModeValue = 0;
            } else {
                mWorkModeValue = (int) property.getValue();
            }
        } else {
            // 处理父类数据的
            super.updateUIByProperty(property);
        }
        // Without the timer layout, only the fields above are updated.
        if (hh_layout_timer == null) {
            return;
        }
        // 通用操作
        dcd_timer_currtimertv.setText(mTimerValue + mCloseTimeUnit);
        // Skipped while a timer request is pending, so the user's position is not overwritten.
        if (!isSetTimer) {
            dcd_timer_seekbar.setProgress(mTimerSeekBarValue);
        }
        // 处理定时关闭开关控件
        dcd_timer_switch.setOnCheckedChangeListener(null);
        if (mTimerSeekBarValue == -1) {
            dcd_timer_switch.setChecked(false);
            dcd_timer_currtimertv.setText("");
            dcd_timer_seekbar.setEnabled(false);
            dcd_timer_closetimertv.setText("");
            dcd_timer_seekbarrl.setVisibility(View.GONE);
        } else {
            dcd_timer_switch.setChecked(true);
            dcd_timer_seekbar.setEnabled(true);

            // 处理定时关闭时间显示文本
            if (mCloseTime == 0) {
                dcd_timer_closetimertv.setText("");
            } else {
                int time = (int) mCloseTime;
                // The remaining time is shown as mm:ss, with each part padded to two digits: 125
                // gives 2 and 5, so "02:05". Minutes are not capped, so 6000 gives "100:00".
                int mm = time / 60;
                int ss = time % 60;
                String mmStr = ("" + mm).toString().length() == 1 ? "0" + mm : mm + "";
                String ssStr = ("" + ss).toString().length() == 1 ? "0" + ss : ss + "";
                String text = mmStr + ":" + ssStr;
                dcd_timer_closetimertv.setText(text);
            }
            dcd_timer_seekbarrl.setVisibility(View.VISIBLE);
        }
        dcd_timer_switch.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    @Override
    public void onClickHandler(View v) {
        if (v.getId() == R.id.dcd_timer_addiv) {
            // Plus moves one step and sends the mapped value at once. With the defaults, progress
            // 3 becomes 4 and sends 4*1+1 = 5. Steps past mTimerSeekBarMaxValue are ignored.
            int pregress = dcd_timer_seekbar.getProgress() + 1;
            if (pregress > mTimerSeekBarMaxValue) {
                return;
            }
            dcd_timer_seekbar.setProgress(pregress);
            timerChangeHandler(pregress * mTimerMultiplyValue + mTimerAddValue);
        } else if (v.getId() == R.id.dcd_timer_minusiv) {
            int pregress = dcd_timer_seekbar.getProgress() - 1;
            // Minus below progress 0 is ignored, so the smallest value sent this way is
            // mTimerAddValue.
            if (pregress < 0) {
                return;
            }
            dcd_timer_seekbar.setProgress(pregress);
            timerChangeHandler(pregress * mTimerMultiplyValue + mTimerAddValue);
        } else {
            super.onClickHandler(v);
        }
    }

    /**
     * 定时关闭开关事件
     */
    protected CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!isCanSetValueToDeviceHandler()) {
                return;
            }
            checkBoxCheckedChanged(buttonView, isChecked);
        }
    };

    private void checkBoxCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.dcd_timer_switch) {
            if (isChecked) {
                // Turning the switch on sends the value for progress 0, which is mTimerAddValue;
                // turning it off sends 0.
                timerChangeHandler(mTimerAddValue);
            } else {
                timerChangeHandler(0);
            }
        }
    }

    /**
     * 定时关闭进度条事件: 松开后的事件处理
     */
    protected SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        // This fires for programmatic setProgress calls as well, but the base hook is empty, so
        // only a finished drag sends a value.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!isCanSetValueToDeviceHandler()) {
                return;
            }
            seekBarOnProgressChanged(seekBar, progress, fromUser);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (!isCanSetValueToDeviceHandler()) {
                return;
            }
            seekBarTrackingTouch(seekBar);
        }
    };

    /**
     * Hook for subclasses to react while the bar moves; it does nothing here.
     */
    protected void seekBarOnProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    protected void seekBarTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.dcd_timer_seekbar) {
            timerChangeHandler(seekBar.getProgress() * mTimerMultiplyValue + mTimerAddValue);
        }
    }

    /**
     * Sends a timer value. mTimerValue is not changed here, so the label changes only when a
     * "timer" property update arrives. The popup is closed and the pending flag cleared on success
     * and on failure.
     */
    private void timerChangeHandler(int value) {
        if (!isCanSetValueToDeviceHandler()) {
            return;
        }
        isSetTimer = true;
        progressPW.showPW(device_details_layout);
        _deviceModel.setDatapoint("timer", value, new ViewModel.SetDatapointListener() {
            @Override
            public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                isSetTimer = false;
                delayClose(0);
                if (error != null) {
                    String errorMsg = error.getMessage();
                    HHLog.writeMsg(HHDeviceDetailFragment.class, 8, "error " + errorMsg);
                }
            }
        });
    }

}
