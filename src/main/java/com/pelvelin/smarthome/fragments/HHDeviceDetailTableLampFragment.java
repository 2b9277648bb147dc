/*
 * Shows and controls one lamp or plug device. updateUI reads the device's switch1, brightness, CCT
 * and RGB properties into fields and pushes them onto three seek bars, their labels, the device
 * icon and the header colours. One shared seek bar listener sends the user's choice back through
 * _deviceModel.setDatapoint when a drag ends. Brightness takes one of two paths: if the device is
 * off, brightnessCloseToOpenHandler writes the switch datapoint and then brightness; if it is on,
 * brigthnessHandler writes brightness and retries on error. The flags isSettingBrightness and
 * isBrightnessCloseToOpen are set by these paths and cleared in their callbacks, and they tell
 * updateUI how to treat the brightness slider while a write is in flight.
 */
package com.pelvelin.smarthome.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mitenia.agilelink.fragments.ProgressPW;
import com.mitenia.agilelink.fragments.ShareDevicesFragment;
import com.mitenia.agilelink.framework.ViewModel;
import com.mitenia.aylasdk.AylaDatapoint;
import com.mitenia.aylasdk.AylaDevice;
import com.mitenia.aylasdk.AylaProperty;
import com.mitenia.aylasdk.error.AylaError;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.device.FloorLampDevice;
import com.pelvelin.smarthome.device.LampDevice;
import com.pelvelin.smarthome.device.PlugDevice;
import com.pelvelin.smarthome.logmanage.HHLog;
import com.pelvelin.smarthome.util.ColorUtils;
import com.pelvelin.smarthome.util.StatusBarUtils;
import com.sunvalley.sunhome.R;

/**
 * Detail screen for a lamp-type device; the fragment is its own click listener for the header,
 * action button and bottom row, and registers itself with the shared name handler in initView.
 */
public class HHDeviceDetailTableLampFragment extends HHDeviceDetailFragment implements AylaDevice.DeviceChangeListener,
        View.OnClickListener ,ShareDevicesFragment.ShareDevicesListener,HHScenesAndDeviceNameHandler.INameHandlerListeners {
    public static final String LOG_TAG = "HHDeviceDetailTableLamp";

    /**
     * Each control has a container row, a seek bar and a text label; for the colour control the
     * label acts as a swatch whose background shows the chosen colour.
     */
    protected RelativeLayout dcd_brightness_rl;
    protected SeekBar dcd_brightness_seekbar;
    protected TextView dcd_brightness_precenttv;

    protected RelativeLayout dcd_color_temperature_rl;
    protected SeekBar dcd_colortemperature_seekbar;
    protected TextView dcd_colortemperature_precenttv;

    protected RelativeLayout dcd_choosethecolor_rl;
    protected SeekBar dcd_chooseTheColor_seekbar;
    protected TextView dcd_chooseTheColor_precenttv;

    /**
     * Only the device's DSN goes into the arguments under "DeviceDSN"; the ViewModel object itself
     * is not stored in the bundle.
     */
    public static HHDeviceDetailTableLampFragment newInstance(ViewModel deviceModel) {
        HHDeviceDetailTableLampFragment fragment = new HHDeviceDetailTableLampFragment();

        Bundle args = new Bundle();
        args.putString("DeviceDSN", deviceModel.getDevice().getDsn());
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id is assigned before delegating to the parent's createView.
        FRAGMENT_RESOURCE_ID =R.layout.hh_fragment_device_detailnew;
        super.createView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView(){
        // Looks up every widget from the inflated layout and wires listeners; the title rows
        // inside each control are local because only the brightness ones get click listeners.
        progressPW=new ProgressPW(getContext(), R.layout.hh_popup_process, this);
        fderl= (RelativeLayout) view.findViewById(R.id.fderl);
        _titleView = (TextView)view.findViewById(R.id.device_name);
        _imageView = (ImageView)view.findViewById(R.id.device_image);
        device_conStatusTv= (TextView) view.findViewById(R.id.device_conStatusTv);
        _deviceContainer = (RelativeLayout) view.findViewById(R.id.top_layout_container);

        dcd_brightness_rl= (RelativeLayout) view.findViewById(R.id.dcd_brightness_rl);
        RelativeLayout dcd_brightness_titlerl= (RelativeLayout) view.findViewById(R.id.dcd_brightness_titlerl);
        RelativeLayout rldcd_brightness_showrl= (RelativeLayout) view.findViewById(R.id.dcd_brightness_showrl);
        dcd_brightness_seekbar= (SeekBar) view.findViewById(R.id.dcd_brightness_seekbar);
        dcd_brightness_precenttv= (TextView) view.findViewById(R.id.dcd_brightness_precenttv);

        dcd_color_temperature_rl= (RelativeLayout) view.findViewById(R.id.dcd_color_temperature_rl);
        RelativeLayout dcd_colortemperature_titlerl= (RelativeLayout) view.findViewById(R.id.dcd_colortemperature_titlerl);
        RelativeLayout dcd_colortemperature_showrl= (RelativeLayout) view.findViewById(R.id.dcd_colortemperature_showrl);
        dcd_colortemperature_seekbar= (SeekBar) view.findViewById(R.id.dcd_colortemperature_seekbar);
        dcd_colortemperature_precenttv= (TextView) view.findViewById(R.id.dcd_colortemperature_precenttv);

        dcd_choosethecolor_rl= (RelativeLayout) view.findViewById(R.id.dcd_choosethecolor_rl);
        RelativeLayout dcd_chooseTheColor_titlerl= (RelativeLayout) view.findViewById(R.id.dcd_chooseTheColor_titlerl);
        dcd_chooseTheColor_seekbar = (SeekBar) view.findViewById(R.id.dcd_chooseTheColor_seekbar);
        dcd_chooseTheColor_precenttv= (TextView) view.findViewById(R.id.dcd_chooseTheColor_precenttv);
        // The colour label carries no text and is always visible, so only its background colour,
        // set in updateUI and onProgressChanged, shows the selection.
        dcd_chooseTheColor_precenttv.setVisibility(View.VISIBLE);
        dcd_chooseTheColor_precenttv.setText("");

        _dcd_action_btn = (ImageView) view.findViewById(R.id.dcd_action_btn);
        dcd_action_tv = (TextView) view.findViewById(R.id.dcd_action_tv);

        bottom_button_row = (RelativeLayout) view.findViewById(R.id.bottom_button_row);
        bottom_button_row.setVisibility(View.VISIBLE);

        _deviceContainer.setOnClickListener(this);
        fderl.setOnClickListener(this);
        dcd_brightness_titlerl.setOnClickListener(this);
        rldcd_brightness_showrl.setOnClickListener(this);
        // With a grant present _dsnView is hidden; without one the title is underlined and
        // clicking it calls titleClicked.
        if (_deviceModel.getDevice().getGrant()!=null){
            _dsnView.setVisibility(View.GONE);
        }else {
            _titleView.setTextColor(getResources().getColor(R.color.grey_white_1000));
            _titleView.setPaintFlags(_titleView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            _titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    titleClicked();
                }
            });
        }
        _dcd_action_btn.setOnClickListener(this);
        bottom_button_row.setOnClickListener(this);
        // All three seek bars share one listener, which tells them apart by view id.
        dcd_brightness_seekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        dcd_chooseTheColor_seekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        dcd_colortemperature_seekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        // Adds this fragment as a listener on the shared name handler instance.
        HHScenesAndDeviceNameHandler.sharedInstance().addListener(this);
    }

    /**
     * Seek bar positions derived from device values: brightnessValue is the device brightness
     * minus 1, cctValue is kelvin minus 1000, hexValue is the colour position from
     * ColorUtils.rgb2hsb.
     */
    int brightnessValue = 0;
    int cctValue = 0;
    int hexValue = 0;
    /**
     * Colour swatch value in "#rrggbb" form; it keeps its last value when the RGB property is
     * null.
     */
    private String rgbValue="#ffffff";
    /**
     * Device brightness as last read, passed with the new value to accpetDalayTime after a
     * brightness write.
     */
    private int historyBValue=0;

    @Override
    protected void updateUI() {
        try {
            // Stops early when the fragment is detached, since the steps below use getResources,
            // getActivity and getContext.
            if (!isAdded()) {
                return;
            }
            if (_deviceModel == null) {
                Log.e(LOG_TAG, "Unable to find device!");
                getFragmentManager().popBackStack();
                Toast.makeText(getActivity(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
            } else {
                // Each property is matched by name and any other name is ignored; switch1,
                // brightness and CCT values are cast to Integer, while RGB is parsed from its
                // string form.
                for (AylaProperty per : _deviceModel.getDevice().getProperties()) {
                    if (per.getName().equals("switch1")) {
                        // A null switch value is treated as off.
                        if (per.getValue()==null){
                            isSwitchValue=false;
                        }else {
                            isSwitchValue=((Integer) per.getValue()).intValue()==1;
                        }
                        HHLog.writeMsg(HHDeviceDetailFragment.class, 8, "updateUI, get switch1 value " + per.getValue());
                        // Keeps the switch property's name so brightnessCloseToOpenHandler can
                        // write the same datapoint.
                        mSwitchName = per.getName();
                    } else if (per.getName().equals("brightness")) {
                        if (per.getValue()!=null){
                            // Example: device brightness 50 gives seek bar progress 49 and the
                            // label adds 1 back to show "50%"; a value of 1 or less becomes
                            // progress 0.
                            brightnessValue = ((Integer) per.getValue()).intValue()-1;
                            brightnessValue=brightnessValue<=0?0:brightnessValue;
                        }else {
                            // With no brightness value the slider defaults to progress 46, shown
                            // as "47%".
                            brightnessValue = 46;
                        }

                        // Rebuilds the device value from the clamped progress, so a device value
                        // of 0 is recorded as 1.
                        historyBValue=brightnessValue+1;

                    } else if (per.getName().equals("CCT")) {
                        if (per.getValue()!=null){
                            // Example: 2700 K gives progress 1700 and the label "2700K"; anything
                            // at or below 1000 K becomes progress 0, shown as "1000K".
                            cctValue = ((Integer) per.getValue()).intValue()-1000;
                            cctValue=cctValue<=0?0:cctValue;
                        }else {
                            cctValue=0;
                        }
                        dcd_colortemperature_precenttv.setText((cctValue+1000) + "K");
                    } else if (per.getName().equals("RGB")) {
                        if (per.getValue()!=null){
                            // The property is read as a decimal int and turned into hex, then
                            // left-padded to six digits; example: 255 becomes "ff", then "0000ff",
                            // so red 0, green 0, blue 255.
                            String st = Integer.toHexString(Integer.parseInt(per.getValue().toString()));
                            if (st.length() == 1) {
                                st = String.format("00000%s", st);
                            } else if (st.length() == 2) {
                                st = String.format("0000%s", st);
                            } else if (st.length() == 3) {
                                st = String.format("000%s", st);
                            } else if (st.length() == 4) {
                                st = String.format("00%s", st);
                            } else if (st.length() == 5) {
                                st = String.format("0%s", st);
                            } else if (st.length() == 6) {

                            } else {
                                st = "ffffff";
                            }
                            rgbValue="#"+st;
                            // Splits the six digits into red, green and blue pairs, each parsed as
                            // base 16 before conversion.
                            String rhex = st.substring(0, 2);
                            String vhex = st.substring(2, 4);
                            String bhex = st.substring(4, 6);
                            float[] faH = ColorUtils.rgb2hsb(Integer.parseInt(rhex, 16), Integer.parseInt(vhex, 16), Integer.parseInt(bhex, 16));
                            // The first element of the rgb2hsb result, truncated to int, becomes
                            // the colour slider position.
                            hexValue = (int) faH[0];
                        }else {
                            // A null RGB value resets the slider to 0 but leaves rgbValue, and so
                            // the swatch, unchanged.
                            hexValue=0;
                        }
                    }
                }
                Context mContext=this.mContext;
            }
            // The swatch colour and the CCT and colour slider positions are applied on every
            // refresh, whatever the brightness flags say.
            dcd_chooseTheColor_precenttv.setBackgroundColor(Color.parseColor(rgbValue));
            dcd_colortemperature_seekbar.setProgress(cctValue);
            dcd_chooseTheColor_seekbar.setProgress(hexValue);
            // With no brightness write pending the slider follows the device: its stored value
            // when on, progress 0 with a "1%" label when off.
            if (!isSettingBrightness){
                if (isSwitchValue){
                    int bright=brightnessValue+1;
                    dcd_brightness_seekbar.setProgress(brightnessValue);
                    dcd_brightness_precenttv.setText(bright + "%");
                }else {
                    dcd_brightness_seekbar.setProgress(0);
                    dcd_brightness_precenttv.setText(1+"%");
                }
            }else {
                //亮度操作并且是设备状态是打开的才进行赋值,isBrightnessCloseToOpen代表是否是从关闭到打开
                if (!isBrightnessCloseToOpen){
                    int bright=brightnessValue+1;
                    dcd_brightness_seekbar.setProgress(brightnessValue);
                    dcd_brightness_precenttv.setText(bright + "%");
                }
            }

            // Marks the action button as selected when the device is on, and the text below it
            // offers the opposite action.
            _dcd_action_btn.setSelected(isSwitchValue);
            if (isSwitchValue) {
                dcd_brightness_precenttv.setVisibility(View.VISIBLE);
                dcd_action_tv.setText(R.string.deviceDetail_text_close);
                dcd_action_tv.setTextColor(getContext().getResources().getColor(R.color.app_theme_primary));
                // The icon is chosen by the model's class; a model that is none of these three
                // keeps its current image.
                if (_deviceModel instanceof LampDevice) {
                    _imageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.hh_lamp_open));
                } else if (_deviceModel instanceof FloorLampDevice) {
                    _imageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.hh_tablelamp_open));
                } else if (_deviceModel instanceof PlugDevice) {
                    _imageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.hh_plug_open));
                }
                StatusBarUtils.setWindowStatusBarColor(getActivity(), R.color.app_theme_primary);
            } else {
                // When off, the brightness slider is reset to 0 and its label hidden, unless the
                // lamp is being switched on from a brightness drag.
                if (!isBrightnessCloseToOpen) {
                    dcd_brightness_seekbar.setProgress(0);
                    dcd_brightness_precenttv.setVisibility(View.INVISIBLE);
                }
                dcd_action_tv.setText(R.string.deviceDetail_text_open);
                dcd_action_tv.setTextColor(getContext().getResources().getColor(R.color.grey_black_1000));
                if (_deviceModel instanceof LampDevice) {
                    _imageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.hh_lamp_close));
                } else if (_deviceModel instanceof FloorLampDevice) {
                    _imageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.hh_tablelamp_close));
                } else if (_deviceModel instanceof PlugDevice) {
                    _imageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.hh_plug_close));
                }
                StatusBarUtils.setWindowStatusBarColor(getActivity(), R.color.grey_400);
            }

            // The action bar and header container share one drawable: the theme colour when on,
            // grey when off, matching the status bar set just above.
            Drawable duDrawable = isSwitchValue ? getContext().getResources().getDrawable(R.color.app_theme_primary) : getContext().getResources().getDrawable(R.color.grey_400);
            HHMainActivity.getInstance().getSupportActionBar().setBackgroundDrawable(duDrawable);
            _deviceContainer.setBackground(duDrawable);
            _titleView.setText(_deviceModel.getDevice().getFriendlyName());
            device_conStatusTv.setText("");
            // The brightness handlers and onStopTrackingTouch read mConnectionStatus as last set
            // here.
            mConnectionStatus = _deviceModel.getDevice().getConnectionStatus();
            // Offline disables only the brightness slider, the action button and the bottom row;
            // the CCT and colour sliders stay enabled, and their release is caught by the offline
            // check in onStopTrackingTouch.
            if (mConnectionStatus.equals(AylaDevice.ConnectionStatus.Offline)) {
                device_conStatusTv.setText(R.string.deviceDetail_MSG_deviceIsOffline);
                dcd_brightness_seekbar.setEnabled(false);
                _dcd_action_btn.setEnabled(false);
                bottom_button_row.setEnabled(false);
            } else {
                device_conStatusTv.setText("");
                bottom_button_row.setEnabled(true);
                dcd_brightness_seekbar.setEnabled(true);
                _dcd_action_btn.setEnabled(true);
            }

            // Plugs have no brightness, so their brightness row is removed from the layout.
            if (_deviceModel instanceof PlugDevice) {
                dcd_brightness_rl.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the device on from a brightness drag on an off device: writes the switch datapoint
     * first and sends brightness only after that write succeeds.
     */
    protected void brightnessCloseToOpenHandler( final int value){
        //亮度从从无到有的状态改变
        if (mConnectionStatus.equals(AylaDevice.ConnectionStatus.Offline)) {
            Toast.makeText(getContext(), R.string.deviceDetail_MSG_deviceIsOffline, Toast.LENGTH_LONG).show();
            return;
        }
        boolean value1=isSwitchValue;
        HHLog.writeMsg(HHDeviceDetailFragment.class,8,"actionClicked "+value1);
        progressPW.showPW(fderl);
        // Both flags stay set until a callback below clears them, so a refresh in between does not
        // reset the slider the user just moved.
        isBrightnessCloseToOpen=true;
        isSettingBrightness=true;
        // This handler is reached only when isSwitchValue is false, so the switch datapoint is
        // written as 1.
        _deviceModel.setDatapoint(mSwitchName, isSwitchValue ? 0 : 1,new ViewModel.SetDatapointListener(){
            @Override
            public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                String pointValue = datapoint == null ? null : String.valueOf(datapoint.getValue());
                HHLog.writeMsg(HHDeviceDetailFragment.class, 8, "value "+pointValue);
                // On a failed switch write the flags are cleared and the progress popup closed,
                // and no brightness write follows.
                if (error!=null) {
                    isBrightnessCloseToOpen=false;
                    isSettingBrightness=false;
                    progressPW.dismissPW();
                    String message = error.getMessage();
                    HHLog.writeMsg(HHDeviceDetailFragment.class, 8, "error " + message);
                }else {
                    // Sends the dragged brightness, already offset by 1 from the slider position,
                    // once the switch write has completed without error.
                    _deviceModel.setDatapoint("brightness", value, new ViewModel.SetDatapointListener() {
                        @Override
                        public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                            // Runs whether or not the brightness write failed; the delay comes
                            // from the new value and historyBValue.
                            int delayTime=accpetDalayTime(value,historyBValue);
                            Log.v(LOG_TAG,"delayTime "+delayTime);
                            isBrightnessCloseToOpen=false;
                            isSettingBrightness=false;
                            delayClose(delayTime);
                        }
                    });

                }
            }
        });
    }

    /**
     * Limit on how many retries brigthnessHandler allows after its first attempt.
     */
    private final int BCTRYNUM = 3;
    /**
     * Counts attempts; onStopTrackingTouch resets it to 0 before each new brightness write.
     */
    private int bcFailedTryNum=0;
    /**
     * Writes brightness for a device already on, retrying on error; every outcome ends in
     * delayClose.
     */
    private void brigthnessHandler( final int value){
        bcFailedTryNum++;
        _deviceModel.setDatapoint("brightness", value, new ViewModel.SetDatapointListener() {
            @Override
            public void setDatapointComplete(AylaDatapoint newDatapoint, AylaError newError) {
                if (newError!=null){
                    String message = newError.getMessage();
                    HHLog.writeMsg(HHDeviceDetailFragment.class, 8, "error " + message);
                    // Pauses 300 ms before the next attempt.
                    SystemClock.sleep(300);
                    // Trace: the first call makes the count 1 and later failures raise it to 2, 3
                    // and 4; a failure at count 4 fails this test, so there are at most four
                    // attempts.
                    if(bcFailedTryNum<=BCTRYNUM){
                        brigthnessHandler(value);
                    }else {
                        // After the last failed attempt the outcome is handled the same way as
                        // success, through delayClose.
                        int delayTime=accpetDalayTime(value,historyBValue);
                        Log.v(LOG_TAG,"delayTime "+delayTime);
                        delayClose(delayTime);
                    }
                }else {
                    int delayTime=accpetDalayTime(value,historyBValue);
                    Log.v(LOG_TAG,"delayTime "+delayTime);
                    delayClose(delayTime);
                }
            }
        });
    }

    /**
     * Recolours the status bar, action bar and header from isSwitchValue alone, with the same
     * colours as the end of updateUI, without reading device properties.
     */
    protected void updateDeviceBG() {
        Drawable duDrawable = isSwitchValue ? getContext().getResources().getDrawable(R.color.app_theme_primary) : getContext().getResources().getDrawable(R.color.grey_400);
        if (isSwitchValue) {
            StatusBarUtils.setWindowStatusBarColor(getActivity(), R.color.app_theme_primary);
        } else {
            StatusBarUtils.setWindowStatusBarColor(getActivity(), R.color.grey_400);
        }
        HHMainActivity.getInstance().getSupportActionBar().setBackgroundDrawable(duDrawable);
        _deviceContainer.setBackground(duDrawable);
    }


    /**
     * Labels and previews change while a slider moves; datapoints are sent only when the touch
     * ends.
     */
    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener=new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar.getId()==R.id.dcd_colortemperature_seekbar){
                dcd_colortemperature_precenttv.setText((progress+1000)+"K");
            }else if (seekBar.getId()==R.id.dcd_chooseTheColor_seekbar){
                // The slider position is passed with full saturation and brightness, so the swatch
                // shows a pure colour for that position.
                int[] bhex = ColorUtils.hsb2rgb(seekBar.getProgress(), 1, 1);
                String rgbval=ColorUtils.convertRGBToHexValue(bhex[0],bhex[1],bhex[2]);
                dcd_chooseTheColor_precenttv.setBackgroundColor(Color.parseColor(rgbval));
            }else if (seekBar.getId()==R.id.dcd_brightness_seekbar){
                dcd_brightness_precenttv.setText((progress+1) + "%");
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // An offline device gets a toast and no datapoint; the slider stays where the user
            // left it until the next updateUI.
            if (mConnectionStatus.equals(AylaDevice.ConnectionStatus.Offline)) {
                Toast.makeText(getContext(),R.string.deviceDetail_MSG_deviceIsOffline, Toast.LENGTH_LONG).show();
                return;
            }
            if (seekBar.getId()==R.id.dcd_colortemperature_seekbar){
                // Reverses the offset used in updateUI: example, progress 1700 is sent as 2700.
                int cct = seekBar.getProgress() + 1000;
                dcd_colortemperature_precenttv.setText(cct+"K");
                progressPW.showPW(fderl);
                _deviceModel.setDatapoint("CCT", cct, new ViewModel.SetDatapointListener() {
                    @Override
                    public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                        // The popup is closed whether or not the write failed; the slider keeps
                        // the user's value until a later refresh.
                        progressPW.dismissPW();
                    }
                });
            }else if (seekBar.getId()==R.id.dcd_chooseTheColor_seekbar){
                int[] bhex = ColorUtils.hsb2rgb(seekBar.getProgress(), 1, 1);
                // Sent as a decimal string, the same form updateUI parses back with
                // Integer.parseInt.
                String rgb=ColorUtils.convertRGBToDecValue(bhex[0],bhex[1],bhex[2]);
                progressPW.showPW(fderl);
                _deviceModel.setDatapoint("RGB", rgb, new ViewModel.SetDatapointListener() {
                    @Override
                    public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                        progressPW.dismissPW();
                    }
                });
            }else if (seekBar.getId()==R.id.dcd_brightness_seekbar){
                // Adds 1 so progress 0 is sent as brightness 1 and shown as "1%".
                int bright = seekBar.getProgress() + 1;
                dcd_brightness_precenttv.setText(bright+"%");
                if (!isSwitchValue){
                    brightnessCloseToOpenHandler(bright);
                }else {
                    // Resets the retry count so each release starts with a full set of attempts.
                    bcFailedTryNum=0;
                    progressPW.showPW(fderl);
                    isSettingBrightness=true;
                    HHLog.writeMsg(HHDeviceDetailFragment.class,8,"brigthnessHandler value"+bright);
                    brigthnessHandler(bright);
                }
            }
        }
    };

}
