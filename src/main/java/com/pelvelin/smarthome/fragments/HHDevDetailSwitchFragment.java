/*
 * Shows a device detail screen with an on/off control on top of the basic detail screen.
 * updateUIByProperty reads the "switch1" or "switch" property into isSwitchValue and mSwitchName,
 * then redraws the icon, label and device image. A tap on the icon or the bottom bar sends the
 * opposite value through setDatapoint, retrying on error. isSwitching blocks new taps from the
 * start of a send until delayCloseHandler clears it.
 */
package com.pelvelin.smarthome.fragments;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitenia.agilelink.framework.ViewModel;
import com.mitenia.aylasdk.AylaDatapoint;
import com.mitenia.aylasdk.AylaDevice;
import com.mitenia.aylasdk.AylaProperty;
import com.mitenia.aylasdk.error.AylaError;
import com.pelvelin.smarthome.device.PelvelinDevice;
import com.pelvelin.smarthome.logmanage.HHLog;
import com.sunvalley.sunhome.R;

public class HHDevDetailSwitchFragment extends HHDevDetailBasicFragment {
    public static final String LOG_TAG = "HHDeviceDetailNew";

    /**
     * Last known on state of the switch property; a null property value counts as off.
     */
    protected boolean isSwitchValue = false;
    /**
     * Name of the last reported switch property ("switch1" or "switch"), used as the datapoint
     * name when a tap sends a new value.
     */
    protected String mSwitchName = "";
    /**
     * Set when a send starts and cleared only in delayCloseHandler, so taps in between are
     * ignored.
     */
    protected boolean isSwitching = false; //is switching the status
    protected RelativeLayout switch_layout_switch;
    protected ImageView switch_iv;
    protected TextView switch_tv;

    /**
     * Reset to 0 on each tap and raised before every setDatapoint call; with ACTRYNUM at 3 a tap
     * makes at most three attempts.
     */
    private int acFailedTryNum = 0; //tried numberof actionClick
    private final int ACTRYNUM = 3; //max tried number of actionClick

    /**
     * Only the device DSN goes into the arguments, under the key "DeviceDSN"; the model object
     * itself is not stored on the fragment.
     */
    public static HHDevDetailSwitchFragment newInstance(ViewModel deviceModel) {
        HHDevDetailSwitchFragment fragment = new HHDevDetailSwitchFragment();

        Bundle args = new Bundle();
        args.putString("DeviceDSN", deviceModel.getDevice().getDsn());
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The cast requires the screen's device model to be a PelvelinDevice whenever
        // mIsLoadNetImage is set.
        if (mIsLoadNetImage) {
            ((PelvelinDevice) _deviceModel).loadDeviceImage(device_image);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        switch_iv = (ImageView) view.findViewById(R.id.switch_iv);
        switch_tv = (TextView) view.findViewById(R.id.switch_tv);
        switch_layout_switch = (RelativeLayout) view.findViewById(R.id.bottom_layout_switch);
        switch_layout_switch.setVisibility(View.VISIBLE);
    }

    @Override
    protected void bindListener() {
        super.bindListener();
        // Both views pass clicks to this fragment, and onClickHandler routes either id to
        // actionClicked.
        switch_iv.setOnClickListener(this);
        switch_layout_switch.setOnClickListener(this);
    }

    @Override
    protected void delayCloseHandler() {
        // until here, the setting should be end(success or failed).
        isSwitching = false;
        super.delayCloseHandler();
    }

    @Override
    protected void updateUIByProperty(final AylaProperty property) {
        // Either property name drives the switch; any other property goes to the base class, but
        // the switch UI below is still redrawn from the stored state.
        if(property.getName().equals("switch1") || property.getName().equals("switch")){ //update related UI when the related properties changed

            Object value_obj = property.getValue();
            if (value_obj == null) {
                isSwitchValue = false;
            } else {
                // The value must be an Integer; 1 means on and any other number, such as 0 or 2,
                // means off.
                isSwitchValue = ((Integer)property.getValue() == 1);
            }

            mSwitchName = property.getName();

        } else {
            super.updateUIByProperty(property);
        }

        if (switch_iv != null) {
            switch_iv.setSelected(isSwitchValue);
        }

        if (isSwitchValue) {
            updateUISwitchOn();
        } else {
            updateUISwitchOff();
        }
    }

    /**
     * In the on state the label offers the close action in the theme colour, and any grey filter
     * on the device image is removed.
     */
    protected void updateUISwitchOn() {
        if(switch_tv != null){
            switch_tv.setText(R.string.deviceDetail_text_close);
            switch_tv.setTextColor(getContext().getResources().getColor(R.color.app_theme_primary));
        }
        // image color
        device_image.setColorFilter(null);
    }

    protected void updateUISwitchOff() {
        if(switch_tv != null){
            switch_tv.setText(R.string.deviceDetail_text_open);
            switch_tv.setTextColor(getContext().getResources().getColor(R.color.grey_black_1000));
        }
        // image color
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 drains all colour, so the device image turns greyscale while the switch is
        // off.
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        device_image.setColorFilter(filter);
    }

    @Override
    protected void updateUIOnline() {
        super.updateUIOnline();
        if (switch_tv != null) {
            switch_tv.setEnabled(true);
        }
        if(switch_layout_switch != null){
            switch_layout_switch.setEnabled(true);
        }
    }

    @Override
    protected void updateUIOffline() {
        super.updateUIOffline();
        if (switch_tv != null) {
            switch_tv.setEnabled(false);
            switch_layout_switch.setEnabled(false);

        }
        if(switch_layout_switch != null){
            switch_layout_switch.setEnabled(false);
        }
    }

    @Override
    public void onClickHandler(View view) {
        switch (view.getId()) {
            // Both ids fall through to the same case, so the icon and the bottom bar act as one
            // control.
            case R.id.bottom_layout_switch:
            case R.id.switch_iv: {
                actionClicked();
                break;
            }
            default: {
                super.onClickHandler(view);
                break;
            }
        }
    }

    protected void actionClicked() {
        // When offline, only a toast is shown and nothing is sent.
        if (mConnectionStatus.equals(AylaDevice.ConnectionStatus.Offline)) {
            Toast.makeText(getContext(), R.string.deviceDetail_MSG_deviceIsOffline, Toast.LENGTH_LONG).show();
            return;
        }

        if (isSwitching){
            return;
        }
        acFailedTryNum = 0;
        // The target is the inverse of the current state: on sends 0, off sends 1.
        int mSwitchNumber = isSwitchValue ? 0 : 1;
        HHLog.writeMsg(HHDevDetailBasicFragment.class, 8, "actionClicked, set switch1 value " + mSwitchNumber);

        progressPW.showPW(device_details_layout);
        // The flag is set before the first send, so a second tap during the request returns at the
        // isSwitching check.
        isSwitching = true;
        actionClickedHandler(mSwitchNumber);
    }

    /**
     * Each call raises the attempt count and sends the value. On error it waits 300 ms and calls
     * itself again with the same value until the count reaches 3. For example, errors on attempts
     * 1 and 2 retry, and an error on attempt 3 stops. Success, or the last failure, ends with
     * delayClose(0).
     */
    protected void actionClickedHandler(final int mSwitchNumber){
        acFailedTryNum++;
        _deviceModel.setDatapoint(mSwitchName, mSwitchNumber, new ViewModel.SetDatapointListener() {
            @Override
            public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                if (error != null) {
                    String msg = error.getMessage();
                    HHLog.writeMsg(HHDevDetailBasicFragment.class, 8, "error " + msg);
                    SystemClock.sleep(300);
                    if (acFailedTryNum >= ACTRYNUM) {
                        delayClose(0);
                    } else {
                        actionClickedHandler(mSwitchNumber);
                    }
                } else {
                    delayClose(0);
                }
            }

        });
    }

}
