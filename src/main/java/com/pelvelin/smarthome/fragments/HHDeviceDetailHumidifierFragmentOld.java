/*
 * Drives the humidifier detail screen. Incoming device properties (mist, target humidity, timer,
 * work mode, measured humidity) are read into int fields, and every control is then redrawn from
 * those fields. User taps, switch flips and finished seek-bar drags each become a single datapoint
 * write. Each write first checks mConnectionStatus and, when offline, only shows a toast;
 * otherwise a progress popup stays up until the write callback returns. Before the code sets a
 * control itself, it removes that control's change listener, so redrawing from device state never
 * sends a write back.
 */
package com.pelvelin.smarthome.fragments;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.mitenia.agilelink.framework.ViewModel;
import com.mitenia.aylasdk.AylaDatapoint;
import com.mitenia.aylasdk.AylaDevice;
import com.mitenia.aylasdk.AylaProperty;
import com.mitenia.aylasdk.error.AylaError;
import com.pelvelin.OEMInfo;
import com.pelvelin.smarthome.logmanage.HHLog;
import com.sunvalley.sunhome.R;

import java.io.File;

public class HHDeviceDetailHumidifierFragmentOld extends HHDeviceDetailFragment
    implements CompoundButton.OnCheckedChangeListener {
    public static final String LOG_TAG = "DetailHumidifierFragment";

    /**
     * mMistValue is 1, 2 or 3 for the three mist buttons. mHumiValue is the target humidity in
     * percent, and mHumiSeekBarValue is its seek-bar step. mTimerValue is the device timer minus
     * one, so -1 means no timer. currHumi is the measured humidity.
     */
    private int mMistValue = 1, mHumiValue = 0, mHumiSeekBarValue = 0, mTimerValue = 0,
        currHumi = 0;
    /**
     * 0 means both mode switches are off, 1 means only the nlmode switch is on, and 2 means only
     * the sleep-mode switch is on. workModeHandler combines the two flags below into this value.
     */
    private int mWorkModeValue = 0;
    private boolean isSleepMode = false, isNightLightMode = false;

    private TextView device_curr_humidifiershowtv;
    private Switch dcd_humidifier_switch, dcd_timer_switch, dcd_sleepmode_switch, dcd_nlmode_switch;
    private RelativeLayout dcd_humidifier_showrl, dcd_timer_showrl;
    private TextView dcd_humidifier_curhumitv, dcd_timer_currtimertv;
    private ImageView mist_smalliv,mist_middleiv,mist_bigiv;
    private SeekBar dcd_humidistat_seekbar, dcd_timer_seekbar;

    public HHDeviceDetailHumidifierFragmentOld() {}

    /**
     * Only the device DSN goes into the arguments, under the key "DeviceDSN"; the ViewModel itself
     * is not stored.
     */
    public static HHDeviceDetailHumidifierFragmentOld newInstance(ViewModel vm) {
        HHDeviceDetailHumidifierFragmentOld fragment = new HHDeviceDetailHumidifierFragmentOld();
        Bundle args = new Bundle();
        args.putString("DeviceDSN", vm.getDevice().getDsn());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id is assigned before delegating, so it is already in place when
        // super.createView runs.
        FRAGMENT_RESOURCE_ID = R.layout.hh_fragment_device_detailhumidifier;
        super.createView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides the first item of the menu that the superclass prepared.
        menu.getItem(0).setVisible(false);
    }

    @Override
    protected void initView() {
        super.initView();
        device_curr_humidifiershowtv =  (TextView)view.findViewById(R.id.device_curr_humidifiershowtv);
        dcd_humidifier_switch = (Switch) view.findViewById(R.id.dcd_humidifier_switch);
        dcd_timer_switch = (Switch) view.findViewById(R.id.dcd_timer_switch);
        dcd_sleepmode_switch = (Switch) view.findViewById(R.id.dcd_sleepmode_switch);
        dcd_nlmode_switch = (Switch) view.findViewById(R.id.dcd_nlmode_switch);
        dcd_humidifier_showrl = (RelativeLayout) view.findViewById(R.id.dcd_humidifier_showrl);
        // These two private rows start hidden, and no other code in this class shows them again.
        dcd_humidifier_showrl.setVisibility(View.GONE);
        dcd_humidifier_curhumitv = (TextView) view.findViewById(R.id.dcd_humidifier_curhumitv);
        dcd_timer_showrl = (RelativeLayout) view.findViewById(R.id.dcd_timer_showrl);
        dcd_timer_showrl.setVisibility(View.GONE);
        dcd_timer_currtimertv = (TextView) view.findViewById(R.id.dcd_timer_currtimertv);
        dcd_humidistat_seekbar = (SeekBar) view.findViewById(R.id.dcd_humidistat_seekbar);
        dcd_timer_seekbar = (SeekBar) view.findViewById(R.id.dcd_timer_seekbar);
        mist_smalliv = (ImageView) view.findViewById(R.id.mist_smalliv);
        mist_middleiv = (ImageView) view.findViewById(R.id.mist_middleiv);
        mist_bigiv = (ImageView) view.findViewById(R.id.mist_bigiv);

        dcd_humidifier_switch.setVisibility(View.GONE);
    }

    @Override
    protected void bindingListener() {
        super.bindingListener();
        dcd_humidifier_switch.setOnCheckedChangeListener(this);
        dcd_timer_switch.setOnCheckedChangeListener(this);
        dcd_sleepmode_switch.setOnCheckedChangeListener(this);
        dcd_nlmode_switch.setOnCheckedChangeListener(this);
        // The mist images use this fragment as click listener and are handled in onClick below;
        // any other id falls through to super.onClick.
        mist_smalliv.setOnClickListener(this);
        mist_middleiv.setOnClickListener(this);
        mist_bigiv.setOnClickListener(this);
        // Both seek bars share one listener, which tells them apart by view id.
        dcd_humidistat_seekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        dcd_timer_seekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // For the timer switch, on sends timer 1 (displayed later as "1H") and off sends 0
        // (displayed as no timer). For the two mode switches, turning one on clears the other's
        // flag, so at most one flag is true when workModeHandler runs. The other switch only
        // changes on screen after a successful write.
        if (buttonView.getId() == R.id.dcd_humidifier_switch) {
            // the humidifier switch is hidden and triggers nothing
        } else if (buttonView.getId() == R.id.dcd_timer_switch) {
            if (isChecked) {
                timerChangeHandler(1);
            }else {
                timerChangeHandler(0);
            }
        } else if (buttonView.getId() == R.id.dcd_sleepmode_switch) {
            isSleepMode = isChecked;
            if (isChecked) {
                isNightLightMode = !isChecked;
            }
            workModeHandler();
        } else if (buttonView.getId() == R.id.dcd_nlmode_switch) {
            isNightLightMode = isChecked;
            if (isChecked) {
                isSleepMode = !isChecked;
            }
            workModeHandler();
        }
    }

    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Only the release of a drag is acted on, so one drag sends one datapoint. When
            // offline, the seek bar keeps the dragged position but nothing is sent.
            if (mConnectionStatus.equals(AylaDevice.ConnectionStatus.Offline)) {
                Toast.makeText(getContext(), R.string.deviceDetail_MSG_deviceIsOffline,
                        Toast.LENGTH_LONG).show();
                return;
            }
            if (seekBar.getId() == R.id.dcd_humidistat_seekbar) {
                // Each step is 5 percent starting at 30; for example, step 4 gives 4*5+30 = 50.
                int progress = seekBar.getProgress() * 5 + 30;
                humidistatClickHandler(progress);
            }else if (seekBar.getId() == R.id.dcd_timer_seekbar) {
                // Step 0 means one hour, so step 2 sends timer 3; updateOtherPropertyUI later
                // subtracts the 1 again.
                int progress = seekBar.getProgress() + 1;
                timerChangeHandler(progress);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Small, middle and big mist buttons send mist values 1, 2 and 3.
        switch (v.getId()) {
            case R.id.mist_smalliv:
                mistClickHandler(1);
                break;
            case R.id.mist_middleiv:
                mistClickHandler(2);
                break;
            case R.id.mist_bigiv:
                mistClickHandler(3);
                break;
            default:
                super.onClick(v);
                break;
        }
    }


    @Override
    protected void updateOtherPropertyUI(AylaProperty property) {
        // Whatever property arrives, all controls are redrawn from the cached fields, so a
        // property with an unlisted name still causes a full refresh. Values are cast to Integer,
        // so any other value type throws ClassCastException.
        super.updateOtherPropertyUI(property);
        if (property.getName().equals("mist")) {
            // A missing mist value falls back to 1, which selects the small button.
            if (property.getValue() == null) {
                mMistValue = 1;
            }else {
                mMistValue = (Integer) property.getValue();
            }
        } else if (property.getName().equals("humi")) {
            if (property.getValue() == null) {
                mHumiValue = 30;
            }else {
                mHumiValue = (Integer) property.getValue();
            }
            // This reverses the seek-bar mapping: 50 gives (50-30)/5 = 4, and the null default of
            // 30 gives step 0.
            mHumiSeekBarValue = (mHumiValue - 30)/5;
        } else if (property.getName().equals("timer")) {
            if (property.getValue() == null) {
                mTimerValue = -1;
            }else {
                // The stored value is one below the device value. Device 3 gives 2, which displays
                // as "3H" at seek-bar step 2; device 0 or null gives -1, meaning no timer.
                mTimerValue = (Integer) property.getValue() - 1;
            }
        } else if (property.getName().equals("workmode")) {
            if (property.getValue() == null) {
                mWorkModeValue = 0;
            }else {
                mWorkModeValue = (Integer) property.getValue();
            }
        } else if (property.getName().equals("realhumi")) {
            if (property.getValue() == null) {
                currHumi = 0;
            }else {
                currHumi =(Integer) property.getValue();
            }
        }
        // The redraw uses the cached fields, not just the property that arrived.
        refreshMistView();
        dcd_humidifier_curhumitv.setText(mHumiValue + "%");
        dcd_humidistat_seekbar.setProgress(mHumiSeekBarValue);
        dcd_timer_currtimertv.setText((mTimerValue + 1) + "H");
        dcd_timer_seekbar.setProgress(mTimerValue);
        // The listener is detached while setChecked runs, so the redraw does not call
        // timerChangeHandler and write the timer back.
        dcd_timer_switch.setOnCheckedChangeListener(null);
        // With no timer, the hour label is cleared and the seek bar is disabled, so only the
        // switch can start a timer.
        if(mTimerValue == -1) {
            dcd_timer_switch.setChecked(false);
            dcd_timer_currtimertv.setText("");

            dcd_timer_seekbar.setEnabled(false);
        }else {
            dcd_timer_switch.setChecked(true);
            dcd_timer_seekbar.setEnabled(true);
        }
        dcd_timer_switch.setOnCheckedChangeListener(this);
        // Measured humidity is shown as a bare number, unlike the target, which gets a percent
        // sign.
        device_curr_humidifiershowtv.setText("" + currHumi);
        refreshWorkModeView();
    }

    /**
     * Sets both switches from mWorkModeValue with listeners removed, then reloads both flags from
     * the switches so the next workModeHandler call starts from device state. A value other than
     * 0, 1 or 2 leaves the switches, and therefore the flags, as they were.
     */
    private void refreshWorkModeView() {
        dcd_sleepmode_switch.setOnCheckedChangeListener(null);
        dcd_nlmode_switch.setOnCheckedChangeListener(null);
        if (mWorkModeValue == 0) {
            dcd_sleepmode_switch.setChecked(false);
            dcd_nlmode_switch.setChecked(false);
        }else if (mWorkModeValue == 1) {
            dcd_sleepmode_switch.setChecked(false);
            dcd_nlmode_switch.setChecked(true);
        }else if (mWorkModeValue == 2) {
            dcd_sleepmode_switch.setChecked(true);
            dcd_nlmode_switch.setChecked(false);
        }
        isSleepMode = dcd_sleepmode_switch.isChecked();
        isNightLightMode = dcd_nlmode_switch.isChecked();
        dcd_sleepmode_switch.setOnCheckedChangeListener(this);
        dcd_nlmode_switch.setOnCheckedChangeListener(this);
    }

    @Override
    protected void updatePlugDeviceUI() {
        super.updatePlugDeviceUI();
        ContextCompat.getColor(getContext(), R.color.disabled_text);
        String imagePath = "";
        int imageSrc = 0;
        // The stored picture path is the device image path plus the DSN when on, with "_close"
        // appended when off. The round plug drawable for that state is applied only if the file
        // exists.
        if(isSwitchValue){
            ContextCompat.getColor(getContext(), R.color.grey_white_1000);
            imagePath = OEMInfo.getDeviceImagePath() + _deviceModel.getDevice().getDsn();
            imageSrc = R.drawable.hh_pluground;
        }else{
            imagePath = OEMInfo.getDeviceImagePath() + _deviceModel.getDevice().getDsn() + "_close";
            imageSrc = R.drawable.hh_plugcloseround;
        }
        File pictureFile = new File(imagePath);
        if (pictureFile.exists()) {
            BitmapFactory.decodeFile(imagePath);
            _imageView.setImageResource(imageSrc);
        }
    }

    /**
     * Unlike the humidity and timer handlers, this one updates mMistValue and the buttons itself,
     * and only after a successful write. On error the previous selection stays.
     */
    private void mistClickHandler(final int mistValue) {
        if (mConnectionStatus.equals(AylaDevice.ConnectionStatus.Offline)) {
            Toast.makeText(getContext(), R.string.deviceDetail_MSG_deviceIsOffline,
                    Toast.LENGTH_LONG).show();
            return;
        }
        progressPW.showPW(fderl);
        _deviceModel.setDatapoint("mist", mistValue,
            new ViewModel.SetDatapointListener() {
                @Override
                public void setDatapointComplete(AylaDatapoint aylaDatapoint, AylaError aylaError) {
                    // The popup is dismissed on both success and error before the result is
                    // checked.
                    progressPW.dismissPW();
                    String msg="";
                    if (aylaError != null) {
                        msg = aylaError.getMessage();
                        HHLog.writeMsg(HHDeviceDetailFragment.class, 8,  "error " + msg);
                    }else {
                        mMistValue = mistValue;
                        refreshMistView();
                    }
                }
            }
        );
    }

    /**
     * humiValue is already in percent (30 and up in steps of 5). Success changes no local field,
     * so the label and seek bar move only when updateOtherPropertyUI next runs.
     */
    private void humidistatClickHandler(final int humiValue) {
        if (mConnectionStatus.equals(AylaDevice.ConnectionStatus.Offline)) {
            Toast.makeText(getContext(), R.string.deviceDetail_MSG_deviceIsOffline,
                    Toast.LENGTH_LONG).show();
            return;
        }
        progressPW.showPW(fderl);
        _deviceModel.setDatapoint("humi", humiValue,
                new ViewModel.SetDatapointListener() {
                    @Override
                    public void setDatapointComplete(AylaDatapoint aylaDatapoint, AylaError aylaError) {
                        progressPW.dismissPW();
                        String msg="";
                        if (aylaError != null) {
                            msg = aylaError.getMessage();
                            HHLog.writeMsg(HHDeviceDetailFragment.class, 8,  "error " + msg);
                        }
                    }
                }
        );
    }

    /**
     * timerValue counts hours as the device does, with 0 meaning no timer. Like the humidity
     * handler, it leaves local fields to updateOtherPropertyUI.
     */
    private void timerChangeHandler(final int timerValue) {
        if (mConnectionStatus.equals(AylaDevice.ConnectionStatus.Offline)) {
            Toast.makeText(getContext(), R.string.deviceDetail_MSG_deviceIsOffline,
                    Toast.LENGTH_LONG).show();
            return;
        }
        progressPW.showPW(fderl);
        _deviceModel.setDatapoint("timer", timerValue,
                new ViewModel.SetDatapointListener() {
                    @Override
                    public void setDatapointComplete(AylaDatapoint aylaDatapoint, AylaError aylaError) {
                        progressPW.dismissPW();
                        String msg="";
                        if (aylaError != null) {
                            msg = aylaError.getMessage();
                            HHLog.writeMsg(HHDeviceDetailFragment.class, 8,  "error " + msg);
                        }
                    }
                }
        );
    }

    /**
     * The mode is built from the two flags: both off gives 0, the nlmode flag alone gives 1, and
     * the sleep flag alone gives 2. The previous value is captured first so a failed write can
     * roll back.
     */
    private void workModeHandler() {
        final int previousWorkModeValue = mWorkModeValue;
        if (!isSleepMode && !isNightLightMode) {//呼吸模式和睡眠模式都关闭
            mWorkModeValue = 0;
        }else if (!isSleepMode && isNightLightMode){//关闭睡眠模式，打开呼吸模式
            mWorkModeValue = 1;
        }else if (isSleepMode && !isNightLightMode){//关闭呼吸模式，打开睡眠模式
            mWorkModeValue = 2;
        }
        if (mConnectionStatus.equals(AylaDevice.ConnectionStatus.Offline)) {
            Toast.makeText(getContext(), R.string.deviceDetail_MSG_deviceIsOffline,
                    Toast.LENGTH_LONG).show();
            return;
        }
        progressPW.showPW(fderl);
        _deviceModel.setDatapoint("workmode", mWorkModeValue,
                new ViewModel.SetDatapointListener() {
                    @Override
                    public void setDatapointComplete(AylaDatapoint aylaDatapoint, AylaError aylaError) {
                        progressPW.dismissPW();
                        String msg="";
                        if (aylaError != null) {
                            msg = aylaError.getMessage();
                            HHLog.writeMsg(HHDeviceDetailFragment.class, 8,  "error " + msg);
                            // Rolls back to the captured mode; refreshWorkModeView then resets
                            // both switches and both flags from it.
                            mWorkModeValue = previousWorkModeValue;
                            refreshWorkModeView();
                        }else {
                            // On success, both switches are forced to match the written mode,
                            // which unchecks the other switch if it was still on. For example,
                            // turning on nlmode while sleep was on writes 1 and unchecks sleep.
                            // Listeners are off so this causes no further write.
                            dcd_sleepmode_switch.setOnCheckedChangeListener(null);
                            dcd_nlmode_switch.setOnCheckedChangeListener(null);
                            if (mWorkModeValue == 0) {
                                dcd_sleepmode_switch.setChecked(false);
                                dcd_nlmode_switch.setChecked(false);
                            }else if (mWorkModeValue == 1) {
                                dcd_sleepmode_switch.setChecked(false);
                                dcd_nlmode_switch.setChecked(true);
                            }else if (mWorkModeValue == 2) {
                                dcd_sleepmode_switch.setChecked(true);
                                dcd_nlmode_switch.setChecked(false);
                            }
                            dcd_sleepmode_switch.setOnCheckedChangeListener(HHDeviceDetailHumidifierFragmentOld.this);
                            dcd_nlmode_switch.setOnCheckedChangeListener(HHDeviceDetailHumidifierFragmentOld.this);
                        }
                    }
                }
        );
    }

    /**
     * Marks exactly one mist button as selected; a value outside 1 to 3 leaves the current
     * selection unchanged.
     */
    private void refreshMistView() {
        if (mMistValue == 1) {
            mist_smalliv.setSelected(true);
            mist_middleiv.setSelected(false);
            mist_bigiv.setSelected(false);
        }else if(mMistValue == 2) {
            mist_smalliv.setSelected(false);
            mist_middleiv.setSelected(true);
            mist_bigiv.setSelected(false);
        }else if(mMistValue == 3) {
            mist_smalliv.setSelected(false);
            mist_middleiv.setSelected(false);
            mist_bigiv.setSelected(true);
        }
    }
}
