/*
 * Shows one device's detail screen, switches it on or off and sends brightness, color-temperature
 * and color values to it, with rename, share, schedule, timezone and unregister flows behind the
 * menu. newInstance stores only the DSN, onCreate turns it into a view model, and onCreateView
 * binds the views and seek-bar listeners. Each device change, error or LAN-state callback rebuilds
 * the screen through updateUI, which also caches the switch state, seek positions and connection
 * status that the click and seek handlers read. Unregistering deletes the device's actions, then
 * trims or deletes the batch actions and automations that used them.
 */
package com.pelvelin.smarthome.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.mitenia.agilelink.fragments.NotificationsTabFragment;
import com.mitenia.agilelink.fragments.ProgressPW;
import com.mitenia.agilelink.fragments.ShareDevicesFragment;
import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.agilelink.framework.Logger;
import com.mitenia.agilelink.framework.ViewModel;
import com.mitenia.agilelink.framework.automation.Automation;
import com.mitenia.agilelink.framework.automation.AutomationManager;
import com.mitenia.agilelink.framework.batch.BatchAction;
import com.mitenia.agilelink.framework.batch.BatchManager;
import com.mitenia.agilelink.framework.geofence.Action;
import com.mitenia.agilelink.framework.geofence.AylaDeviceActions;
import com.mitenia.aylasdk.AylaAPIRequest;
import com.mitenia.aylasdk.AylaDatapoint;
import com.mitenia.aylasdk.AylaDevice;
import com.mitenia.aylasdk.AylaDeviceManager;
import com.mitenia.aylasdk.AylaLog;
import com.mitenia.aylasdk.AylaProperty;
import com.mitenia.aylasdk.AylaShare;
import com.mitenia.aylasdk.AylaTimeZone;
import com.mitenia.aylasdk.change.Change;
import com.mitenia.aylasdk.error.AylaError;
import com.mitenia.aylasdk.error.ErrorListener;
import com.pelvelin.smarthome.HHErrorUtils;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.device.FloorLampDevice;
import com.pelvelin.smarthome.device.LampDevice;
import com.pelvelin.smarthome.device.PlugDevice;
import com.pelvelin.smarthome.handler.SceneDefaultHandler;
import com.pelvelin.smarthome.logmanage.HHLog;
import com.pelvelin.smarthome.util.CharacterUtils;
import com.pelvelin.smarthome.util.ColorUtils;
import com.pelvelin.smarthome.util.EmojiFilter;
import com.pelvelin.smarthome.util.StatusBarUtils;
import com.sunvalley.sunhome.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A fragment representing all the details of a device, and allowing users to perform
 * all of the device actions available to them.
 */
public class HHDeviceDetailOLDFragment extends Fragment implements AylaDevice.DeviceChangeListener,
        View.OnClickListener,
        ShareDevicesFragment.ShareDevicesListener,
        HHScenesAndDeviceNameHandler.INameHandlerListeners,
        ProgressPW.IProgressFinish {

    public static final String LOG_TAG = "DeviceDetailNewFragment";
    /**
     * Bundle key under which newInstance stores the device serial number; onCreate reads it back
     * to find the device again when the fragment is recreated.
     */
    public static final String ARG_DEVICE_DSN = "DeviceDSN";
    public static final int FRAGMENT_RESOURCE_ID = R.layout.hh_fragment_device_detailnew;

    /**
     * Resolved in onCreate and stays null if there are no arguments, no core or no device manager;
     * the listener registration in onResume and onPause and the menu handling check for null
     * first.
     */
    private ViewModel _deviceModel;
    private RelativeLayout _deviceContainer;
    private TextView _titleView;
    private TextView _dsnView;
    private TextView dcd_action_tv;
    private ImageView _imageView, _dcd_action_btn;
    private Button _notificationsButton;

     View view;
    private TextView dcd_brightness_precenttv, dcd_colortemperature_precenttv,
            dcd_chooseTheColor_precenttv,
            device_conStatusTv;

    ProgressPW progressPW;

    private SeekBar dcd_brightness_seekbar, dcd_colortemperature_seekbar, dcd_chooseTheColor_seekbar;
    private RelativeLayout fderl, dcd_brightness_rl, dcd_color_temperature_rl,
            dcd_choosethecolor_rl,
            bottom_button_row;

    private Context mContext;

    /**
     * Cached in updateUI from the property named "switch1"; true only when that property's integer
     * value is exactly 1. actionClicked sends the inverse and the screen colors follow it.
     */
    boolean isSwitchValue = false;
   /**
    * Name of the switch property found by updateUI and used as the datapoint name in
    * actionClicked; it stays empty until updateUI has seen a "switch1" property.
    */
   String  mSwitchName = "";
  /**
   * Holds the brightness seek-bar progress, which is the device brightness minus one, so progress
   * 0 shows 1% and progress 99 shows 100%.
   */
  int   brightnessValue = 0;  //  亮度
   /**
    * Holds the color-temperature seek-bar progress, which is the device CCT minus 1000, so
    * progress 1700 means 2700K.
    */
   int   cctValue = 0;   //  色温
  /**
   * Holds the color seek-bar progress, taken in updateUI as the truncated first element of
   * ColorUtils.rgb2hsb for the device's RGB value; the color seek bar feeds its progress back
   * through hsb2rgb with saturation and brightness 1.
   */
  int   hexValue = 0;   //  色彩
    /**
     * Swatch color as "#rrggbb", rebuilt from the device's decimal RGB value in updateUI and
     * passed to Color.parseColor, so it must stay six hex digits after the hash.
     */
    private String  rgbValue = "#ffffff";
    /**
     * Last brightness percentage the device reported (seek progress plus one). The brightness
     * completion callback compares it with the new value to size the delay before the progress
     * popup closes.
     */
    private int historyBValue = 0 ;


    /**
     * True from the moment a brightness value is sent until delayClose's runnable runs. While it
     * is set, updateUI leaves the brightness seek bar where the user dropped it, so device updates
     * arriving in between do not move the thumb back.
     */
    private boolean isSettingBrightness = false ;





    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment; delayClose uses it to run the popup-closing runnable after a
     * computed delay.
     */
    Handler handler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
        }
    };



    /**
     * Only the DSN goes into the arguments, not the view model, so the fragment can be rebuilt
     * from its Bundle and onCreate looks the model up again through the device manager.
     */
    public static HHDeviceDetailOLDFragment newInstance(ViewModel deviceModel) {
        HHDeviceDetailOLDFragment fragment = new HHDeviceDetailOLDFragment();
        Bundle args = new Bundle();

        String dsn = deviceModel.getDevice().getDsn();
        args.putString(ARG_DEVICE_DSN, dsn);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public HHDeviceDetailOLDFragment() { }

    /**
     * Called when the fragment is first created. Set the layout
     * @param inState The current application state
     */
    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);
        setHasOptionsMenu(true);


        // Look up the device model matching the specified DSN
        _deviceModel = null;
        AMAPCore core = AMAPCore.sharedInstance();
        // Any missing piece leaves _deviceModel null; updateUI then pops the back stack and shows
        // an error toast instead of drawing the screen.
        if(getArguments() == null || core == null || core.getDeviceManager() == null) {
            return;
        }
        String dsn = getArguments().getString(ARG_DEVICE_DSN);
        AylaDevice device = core.getDeviceManager().deviceWithDSN(dsn);
        // The session's view model provider decides the model's concrete class; updateUI checks it
        // against LampDevice, FloorLampDevice and PlugDevice to pick images and to hide the
        // brightness row.
        _deviceModel = core.getSessionParameters().viewModelProvider.viewModelForDevice(device);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Update the layout after the view is inflated, setting listeners for
     * the buttons and configuring any dialogs used.
     * @param savedInstanceState The application state to restore
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this view
         view = inflater.inflate(FRAGMENT_RESOURCE_ID, container, false);
        // The progress popup gets this fragment as its finish listener, so pwFinishHandler is
        // called back and ends with delayClose(0), which clears the brightness flag and dismisses
        // the popup.
        progressPW = new ProgressPW(getContext(), R.layout.hh_popup_process, this);

        fderl = (RelativeLayout) view.findViewById(R.id.fderl);
        _titleView = (TextView) view.findViewById(R.id.device_name);
        _imageView = (ImageView) view.findViewById(R.id.device_image);
        device_conStatusTv = (TextView) view.findViewById(R.id.device_conStatusTv);
        _deviceContainer = (RelativeLayout) view.findViewById(R.id.top_layout_container);
        dcd_brightness_rl = (RelativeLayout) view.findViewById(R.id.dcd_brightness_rl);
        RelativeLayout dcd_brightness_titlerl = (RelativeLayout) view.findViewById(R.id.dcd_brightness_titlerl);
        RelativeLayout dcd_brightness_showrl = (RelativeLayout) view.findViewById(R.id.dcd_brightness_showrl);
        dcd_brightness_seekbar = (SeekBar) view.findViewById(R.id.dcd_brightness_seekbar);
        dcd_brightness_precenttv = (TextView) view.findViewById(R.id.dcd_brightness_precenttv);

        dcd_color_temperature_rl = (RelativeLayout) view.findViewById(R.id.dcd_color_temperature_rl);
        RelativeLayout dcd_colortemperature_titlerl = (RelativeLayout) view.findViewById(R.id.dcd_colortemperature_titlerl);
        RelativeLayout dcd_colortemperature_showrl = (RelativeLayout) view.findViewById(R.id.dcd_colortemperature_showrl);
        dcd_colortemperature_seekbar = (SeekBar) view.findViewById(R.id.dcd_colortemperature_seekbar);
        dcd_colortemperature_precenttv = (TextView) view.findViewById(R.id.dcd_colortemperature_precenttv);

        dcd_choosethecolor_rl = (RelativeLayout) view.findViewById(R.id.dcd_choosethecolor_rl);
        RelativeLayout dcd_chooseTheColor_titlerl = (RelativeLayout) view.findViewById(R.id.dcd_chooseTheColor_titlerl);
        dcd_chooseTheColor_seekbar = (SeekBar) view.findViewById(R.id.dcd_chooseTheColor_seekbar);
        dcd_chooseTheColor_precenttv = (TextView) view.findViewById(R.id.dcd_chooseTheColor_precenttv);

        // The color percent view serves as a swatch: it stays visible with no text and only its
        // background color changes, in the color seek listener and in updateUI.
        dcd_chooseTheColor_precenttv.setVisibility(View.VISIBLE);
        dcd_chooseTheColor_precenttv.setText("");

        _dcd_action_btn = (ImageView) view.findViewById(R.id.dcd_action_btn);
        dcd_action_tv = (TextView) view.findViewById(R.id.dcd_action_tv);
        bottom_button_row = (RelativeLayout) view.findViewById(R.id.bottom_button_row);
        // The whole bottom row is clickable and goes to the same branch of onClick as the round
        // action button, so both toggle the switch.
        bottom_button_row.setVisibility(View.VISIBLE);

        // Set up the device action buttons
        _deviceContainer.setOnClickListener(this);
        // Clicks on these containers reach the shared onClick; an ID that no case there matches
        // only logs an error.
        fderl.setOnClickListener(this);
        dcd_brightness_titlerl.setOnClickListener(this);
        dcd_brightness_showrl.setOnClickListener(this);

        // Hide the mac address and make title editable
        if(_deviceModel == null || _deviceModel.getDevice().getGrant() != null) {
            if (_dsnView != null) {
                _dsnView.setVisibility(View.GONE);
            }
        } else {
            // Reached only when a model exists and the device has no grant, meaning the user owns
            // it rather than received it as a share; only then is the title underlined and made to
            // open the rename dialog.
            _titleView.setTextColor(getResources().getColor(R.color.grey_white_1000));
            _titleView.setPaintFlags(_titleView.getPaintFlags() | TextPaint.UNDERLINE_TEXT_FLAG);
            _titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    titleClicked();
                }
            });
        }

        _dcd_action_btn.setOnClickListener(this);
        bottom_button_row.setOnClickListener(this);

        dcd_brightness_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is shown plus one, so the label runs from 1% at progress 0 and never
                // shows 0%; updateUI applies the same offset in reverse.
                dcd_brightness_precenttv.setText((progress + 1) + "%");

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // mConnectionStatus starts as Online and is refreshed in each updateUI, so an
                // offline device only toasts here and sends nothing; the seek bar itself is
                // already disabled by updateUI in that state.
                if (mConnectionStatus.equals(AylaDevice.ConnectionStatus.Offline)) {
                    Toast.makeText(getContext(), R.string.deviceDetail_MSG_deviceIsOffline,
                            Toast.LENGTH_LONG).show();
                } else {
                    // Example: releasing the thumb at progress 74 sends brightness 75 and labels
                    // it 75%.
                    final int value = seekBar.getProgress() + 1;
                    dcd_brightness_precenttv.setText(value + "%");
                    progressPW.showPW(fderl);
                    // Set before the request so that device-change callbacks during the request
                    // keep the thumb where it is; delayClose clears it again.
                    isSettingBrightness = true;
                    _deviceModel.setDatapoint("brightness", value, new ViewModel.SetDatapointListener() {
                        @Override
                        public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                            // The wait grows with how far brightness moved from the last reported
                            // value, e.g. from 30 to 75 waits 1500 ms; the popup stays up through
                            // that wait and closes in delayClose.
                            final int delayTime = accpetDalayTime(value, historyBValue);
                            Log.v(HHDeviceDetailOLDFragment.LOG_TAG , "delayTime " + delayTime);

                            delayClose(delayTime);

                        }
                    });

                }

            }
        });

        // Both remaining seek bars share one listener that tells them apart by view ID.
        dcd_chooseTheColor_seekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        dcd_colortemperature_seekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);

        // Registered here and removed in onDetach; the name handler reports back through
        // existSameName, notExistName or networkError after startCheckName.
        HHScenesAndDeviceNameHandler.sharedInstance().addListener(this);



        return view;
    }

    /**
     * Posts a runnable that, after the given milliseconds, clears isSettingBrightness and
     * dismisses the progress popup; callers pass the brightness-based delay, a fixed 500 ms after
     * a switch toggle, or 0 from pwFinishHandler.
     */
    private void delayClose(int time) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isSettingBrightness = false ;
                progressPW.dismissPW();

                if (AMAPCore.sharedInstance() != null) {
                    AylaDeviceManager deviceManager = AMAPCore.sharedInstance().getDeviceManager();
                    if (deviceManager != null && !(deviceManager.getState() == AylaDeviceManager.DeviceManagerState.Paused) ) {

                    }
                }
            }
        }, time);
    }



    // Delay of 300 ms for every 10 steps of brightness change
    private int accpetDalayTime(int  a, int b){

        // Works on the absolute difference, so the order of the two arguments does not matter and
        // moving down costs the same as moving up.
        float obsd =  Math.abs(b - a);
        float segobs =  obsd / 10.0f ;

        // Math.round on a float rounds halves up: a change of 45 gives 4.5, then 5, then 1500 ms;
        // a change of 4 gives 0.4, then 0, so no delay at all; a change of 100 gives 3000 ms.
        int segRound = Math.round(segobs);

        Log.v(HHDeviceDetailOLDFragment.LOG_TAG , "obs " + obsd);
        Log.v(HHDeviceDetailOLDFragment.LOG_TAG , "segobs " + segobs);
        Log.v(HHDeviceDetailOLDFragment.LOG_TAG , "segRound " + segRound);

        return  segRound * 300 ;


    }




    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar.getId() == R.id.dcd_colortemperature_seekbar) {
                // Labels show progress plus 1000 Kelvin, so progress 0 reads 1000K and progress
                // 1700 reads 2700K; the value sent on release uses the same offset.
                dcd_colortemperature_precenttv.setText((progress + 1000) + "K");

            } else if (seekBar.getId() == R.id.dcd_chooseTheColor_seekbar) {
                // Progress is used directly as the hue with full saturation and brightness, and
                // the resulting hex string colors the swatch live while dragging; nothing is sent
                // to the device until the thumb is released.
                int[] palette = ColorUtils.hsb2rgb((float) seekBar.getProgress(), 1, 1);
                String hex = ColorUtils.convertRGBToHexValue(palette[0], palette[1], palette[2]);
                dcd_chooseTheColor_precenttv.setBackgroundColor(Color.parseColor(hex));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The offline guard is checked on release for both bars, because updateUI disables
            // only the brightness seek bar and the action buttons when the device is offline.
            if (mConnectionStatus.equals(AylaDevice.ConnectionStatus.Offline)) {
                Toast.makeText(getContext(), R.string.deviceDetail_MSG_deviceIsOffline,
                        Toast.LENGTH_LONG).show();
            } else {
                if (seekBar.getId() == R.id.dcd_colortemperature_seekbar) {
                    final int value = seekBar.getProgress() + 1000;
                    dcd_colortemperature_precenttv.setText(value + "K");
                    progressPW.showPW(fderl);
                    // The popup closes as soon as the CCT write completes, with or without an
                    // error; unlike brightness there is no extra delay and no flag that holds the
                    // seek bar in place.
                    _deviceModel.setDatapoint("CCT", value, new ViewModel.SetDatapointListener() {
                        @Override
                        public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                            progressPW.dismissPW();
                        }
                    });



                } else if (seekBar.getId() == R.id.dcd_chooseTheColor_seekbar) {
                    int[] palette = ColorUtils.hsb2rgb((float) seekBar.getProgress(), 1, 1);
                    // Same hue-to-RGB conversion as the live preview, but converted to a decimal
                    // string; updateUI later parses that decimal form back with Integer.parseInt
                    // and turns it into hex.
                    final String hex = ColorUtils.convertRGBToDecValue(palette[0], palette[1], palette[2]);

                    progressPW.showPW(fderl);
                    _deviceModel.setDatapoint("RGB", hex, new ViewModel.SetDatapointListener() {
                        @Override
                        public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                            progressPW.dismissPW();
                        }


                    });
                }

            }
        }

    };

    /**
     * User tapped on the title field on the device detail screen - pop up a dialog to allow
     * changing the device's name.
     */
    private void titleClicked() {
        // The field starts with the current friendly name fully selected, so typing replaces it.
        final EditText edittext = new EditText(getActivity());
        edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        edittext.setText(_deviceModel.getDevice().getFriendlyName());
        edittext.setSelectAllOnFocus(true);
        edittext.requestFocus();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        AlertDialog alert = builder.setIcon(R.drawable.icon_sunhome).setTitle(R.string.rename_device_text)
                .setView(edittext)
                .setPositiveButton(R.string.App_BTN_OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // The trimmed name is checked in order: more than 32 characters, empty,
                        // containing emoji, then containing special characters; the first failing
                        // rule shows its toast and the dialog closes without a change.
                        String nn= edittext.getText().toString().trim();
                        if(nn.length() > 32){
                            Toast.makeText(getContext(), R.string.deviceDetail_MSG_deviceNameTips, Toast.LENGTH_SHORT).show();

                        }else if(nn.equals("")){
                            Toast.makeText(getContext(), R.string.addConfig_text_enterDeviceName, Toast.LENGTH_SHORT).show();
                        }else if(EmojiFilter.containsEmoji(nn)){
                            //有表情
                            Toast.makeText(getContext(), R.string.deviceDetail_MSG_deviceNameTips, Toast.LENGTH_SHORT).show();
                        }else if(CharacterUtils.isExistSpecialCharacters(nn)){
                            //有特殊字符
                            Toast.makeText(getContext(), R.string.deviceDetail_MSG_deviceNameTips, Toast.LENGTH_SHORT).show();
                        }else{
                            // Passes the name on to the shared name handler, which checks it
                            // against existing names; only its notExistName callback goes on to
                            // changeDeviceName.
                            HHScenesAndDeviceNameHandler.sharedInstance().startCheckName(edittext.getText().toString().trim(), HHDeviceDetailOLDFragment.this);

                        }
                    }
                })
                .setNegativeButton(R.string.App_BTN_Cancel, null).create();
        alert.show();

        edittext.requestFocus();
    }

    /**
     * Device-change, error and LAN-state callbacks arrive only between onResume and onPause, while
     * this fragment is registered as the device's listener; each one rebuilds the whole screen
     * with updateUI.
     */
    @Override
    public void deviceChanged(AylaDevice device, Change change) {
        AylaLog.i(LOG_TAG, "Device changed: " + device+ ": " + change);
        updateUI();
    }

    @Override
    public void deviceError(AylaDevice device, AylaError error) {
        AylaLog.e(LOG_TAG, "Device error " + device+ " " + error);
        Toast.makeText(getActivity(), HHErrorUtils.getUserMessage(getActivity(), error, R.string.unknown_error), Toast.LENGTH_SHORT).show();

        // Reload the UI for the latest status
        updateUI();
    }

    @Override
    public void deviceLanStateChanged(AylaDevice device, boolean lanModeEnabled, AylaError error) {
        AylaLog.d(LOG_TAG, "Device " + device + " LAN state changed to " + lanModeEnabled +
                ((lanModeEnabled)?"":", disabled with error:" + error));

        // Reload the UI for the latest status
        updateUI();
    }

    /**
     * Renames the device on the service; on success it also renames the device inside stored
     * scenes by DSN and redraws the title, and on failure it shows a toast built from the error
     * with a fallback message.
     */
    private void changeDeviceName(final String deviceName) {

        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("productName", deviceName);

        _deviceModel.getDevice().updateProductName(deviceName,
                new Response.Listener<AylaAPIRequest.EmptyResponse>() {

                    @Override
                    public void onResponse(AylaAPIRequest.EmptyResponse response) {

                        updateSceneDeviceName(deviceName);

                        updateUI();


                    }
                }, new ErrorListener() {

                    @Override
                    public void onErrorResponse(AylaError error) {

                        Toast.makeText(HHMainActivity.getInstance(), HHErrorUtils.getUserMessage(getContext(), error, R.string.change_name_fail), Toast.LENGTH_LONG).show();
                    }
                });


    }

    private void updateSceneDeviceName(String deviceName) {
        SceneDefaultHandler.getInstance().updateSceneDeviceName(_deviceModel.getDevice().getDsn(), deviceName);
    }

    /**
     * Update the UI with the latest properties from the device
     */
    void updateUI() {
        // Everything runs inside a catch-all, so any exception, such as an unexpected property
        // value type, is printed and the rest of the refresh is skipped for that call.
        try{
            // Check we are still live
            if(!isAdded()) {
                // Callbacks can arrive after the fragment is removed; without this check the
                // resource and activity lookups below would run with no host.
                return;
            }

            // Make sure the device didn't get unregistered out from under us
            if(_deviceModel == null) {
                Log.e(LOG_TAG, "Unable to find device!");
                getFragmentManager().popBackStack();
                Toast.makeText(getActivity(), R.string.unknown_error, Toast.LENGTH_SHORT).show();
            } else {

                // Each property's value updates the cached fields; the brightness and CCT labels
                // are set inside the loop, and all seek positions and the swatch are applied after
                // it.
                for (AylaProperty p : _deviceModel.getDevice().getProperties()) {

                    if (p.getName().equals("switch1")) {

                        if (p.getValue() == null) {
                            isSwitchValue = false;
                        } else {
                            // The value is cast to Integer, so the switch counts as on only for
                            // exactly 1 and any other number means off.
                            isSwitchValue = (((Integer) p.getValue()).intValue() == 1);

                        }
                        mSwitchName = p.getName();
                    } else if (p.getName().equals("brightness")) {
                        if (p.getValue() != null) {
                            // Device brightness is stored minus one and floored at 0: 50 gives
                            // progress 49 and the label 50%, while 0 or 1 both give progress 0 and
                            // the label 1%. A null value uses progress 47, so 48%.
                            int a = ((Integer) p.getValue()).intValue()-1;
                            brightnessValue = a<=0?0:a;

                        } else {
                            brightnessValue = 47;
                        }
                        dcd_brightness_precenttv.setText((brightnessValue + 1) + "%");
                        historyBValue = brightnessValue + 1 ;

                    } else if (p.getName().equals("CCT")) {
                        if (p.getValue() != null) {
                            // Device CCT minus 1000, floored at 0: 2700 gives progress 1700, and
                            // anything at or below 1000 gives 0, which reads 1000K.
                            int b = ((Integer) p.getValue()).intValue()-1000;
                            cctValue =  b<=0?0:b;

                        } else {
                            cctValue = 0;
                        }
                        dcd_colortemperature_precenttv.setText("" + (cctValue  + 1000) + "K");

                    } else if (p.getName().equals("RGB")) {
                        if (p.getValue() == null) {
                            hexValue = 0;
                        } else {
                            String rgbInt = p.getValue().toString();

                            // The property holds a decimal string. Integer.toHexString drops
                            // leading zeros, so the branches below pad it to six digits: "65280"
                            // becomes "ff00" and then "00ff00". Anything longer than six digits,
                            // such as the eight digits of a negative number, becomes "ffffff".
                            String hex = Integer.toHexString(Integer.parseInt(rgbInt));
                            if (hex.length() == 1) {
                                hex = String.format("00000%s", hex);
                            } else if (hex.length() == 2) {
                                hex = String.format("0000%s", hex);
                            } else if (hex.length() == 3) {
                                hex = String.format("000%s", hex);
                            } else if (hex.length() == 4) {
                                hex = String.format("00%s", hex);
                            } else if (hex.length() == 5) {
                                hex = String.format("0%s", hex);
                            } else if (hex.length() == 6) {
                                hex = String.format("%s", hex);

                            } else {
                                hex = "ffffff";
                            }
                            rgbValue = "#" + hex;

                            // The padded six-digit string is split into two hex digits each for
                            // red, green and blue; "00ff00" gives 0, 255, 0, which rgb2hsb turns
                            // into the hue value for the color seek bar.
                            String red = hex.substring(0, 2);
                            String green = hex.substring(2, 4);
                            String blue = hex.substring(4, 6);

                            float[] ints = ColorUtils.rgb2hsb(Integer.parseInt(red, 16), Integer.parseInt(green, 16), Integer.parseInt(blue, 16));


                            hexValue = (int) ints[0];
                        }

                    }

                }
            }


            Drawable background = null;
            // rgbValue keeps its previous value, starting at white, when the RGB property is
            // missing or null, so the swatch only changes when a new value is parsed.
            dcd_chooseTheColor_precenttv.setBackgroundColor(Color.parseColor(rgbValue));
            dcd_colortemperature_seekbar.setProgress(cctValue);
            dcd_chooseTheColor_seekbar.setProgress(hexValue);

            // Only the brightness bar is held while a write settles; the CCT and color bars are
            // always moved to the latest device values.
            if(!isSettingBrightness){
                dcd_brightness_seekbar.setProgress(brightnessValue);
            }

            // Selected state, button text, device image, status bar, action bar and header
            // background all follow the switch: the theme color when on and grey when off.
            _dcd_action_btn.setSelected(isSwitchValue);
            if (isSwitchValue) {
                dcd_brightness_precenttv.setVisibility(View.VISIBLE);
                dcd_action_tv.setText(R.string.deviceDetail_text_close);
                dcd_action_tv.setTextColor(getContext().getResources().getColor(R.color.app_theme_primary));
                // The image is picked by the view model's class; a model that is none of these
                // three keeps whatever image the layout already shows.
                if (_deviceModel instanceof LampDevice) {
                    _imageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.hh_lamp_open));
                } else if (_deviceModel instanceof FloorLampDevice) {
                    _imageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.hh_tablelamp_open));
                } else if (_deviceModel instanceof PlugDevice) {
                    _imageView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.hh_plug_open));

                }

                StatusBarUtils.setWindowStatusBarColor(getActivity(), R.color.app_theme_primary);
                background = getContext().getResources().getDrawable(R.color.app_theme_primary);


            } else {
                dcd_brightness_precenttv.setVisibility(View.INVISIBLE);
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
                background = getContext().getResources().getDrawable(R.color.grey_400);

            }
            // The action bar and the header container share one drawable, so the bar and the top
            // of the screen show the same color.
            HHMainActivity.getInstance().getSupportActionBar().setBackgroundDrawable(background);

            _deviceContainer.setBackground(background);

            _titleView.setText(_deviceModel.getDevice().getFriendlyName());

             device_conStatusTv.setText("");

             // The cached status gates the offline checks in the seek listeners and actionClicked
             // until the next refresh.
             mConnectionStatus= _deviceModel.getDevice().getConnectionStatus();
            if (mConnectionStatus.equals(AylaDevice.ConnectionStatus.Offline)) {

                device_conStatusTv.setText(R.string.deviceDetail_MSG_deviceIsOffline);

                // Offline disables only the brightness seek bar and the two switch controls; the
                // color and CCT bars stay enabled and fall back to the offline toast in their
                // release handler.
                dcd_brightness_seekbar.setEnabled(false);

                _dcd_action_btn.setEnabled(false);
                bottom_button_row.setEnabled(false);
            } else {
                device_conStatusTv.setText("");
                bottom_button_row.setEnabled(true);

                dcd_brightness_seekbar.setEnabled(true);

                _dcd_action_btn.setEnabled(true);
            }
            if(_deviceModel instanceof PlugDevice){
                // Plug models never show the brightness row; the row is set to GONE on every
                // refresh and never made visible again.
                dcd_brightness_rl.setVisibility(View.GONE);
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Applies the on or off colors from the cached switch state without reading device properties;
     * onResume calls it before updateUI so the bars are colored from the start.
     */
    private void updateDeviceBG() {
        Drawable background;
        if (isSwitchValue) {
            StatusBarUtils.setWindowStatusBarColor(getActivity(), R.color.app_theme_primary);
           background = getContext().getResources().getDrawable(R.color.app_theme_primary);

        } else {
            StatusBarUtils.setWindowStatusBarColor(getActivity(), R.color.grey_400);
           background = getContext().getResources().getDrawable(R.color.grey_400);
        }

        HHMainActivity.getInstance().getSupportActionBar().setBackgroundDrawable(background);

        _deviceContainer.setBackground(background);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        menu.clear();
        // Clearing first and re-inflating on each prepare keeps the items from being added again
        // every time the menu is rebuilt.
        HHMainActivity.getInstance().getMenuInflater().inflate(R.menu.menu_device_details, menu);

        // Enable/disable the gateway menu item
        boolean isNode = false;
        if(_deviceModel != null) {
            isNode = _deviceModel.getDevice().isNode();
        }
        // The item at index 5 of menu_device_details is shown only for node devices and hidden
        // when there is no model; this relies on the order of items in that menu resource.
        menu.getItem(5).setVisible(isNode);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void shareDevices(String recipientEmail, String note, Calendar startDate, Calendar endDate, boolean readOnly, List<AylaDevice> devices) {
        // Start and end times are sent in UTC as date, a literal T, time and a literal Z; a null
        // start or end stays null, as does an empty note.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String startDateString = (startDate != null) ? simpleDateFormat.format(startDate.getTime()) : null;
        String endDateString = (endDate != null) ? simpleDateFormat.format(endDate.getTime()) : null;
        if(note.equals("")) {
            note = null;
        }

        //Create access list with all specified access right
        String accessLevel;
        // The read-only flag picks READ access, and any other choice gives WRITE.
        if(readOnly) {
            accessLevel = AylaShare.ShareAccessLevel.READ.stringValue();
        } else {
            accessLevel = AylaShare.ShareAccessLevel.WRITE.stringValue();
        }

        //Construct the share request for this device
        AylaShare shares = null;
        // The share is first built locally from the recipient, access level, note and dates;
        // createShare then sends it while the wait dialog shown at the end of this method stays up
        // until one of its callbacks dismisses it.
        shares = _deviceModel.getDevice().shareWithEmail(recipientEmail, accessLevel, note, startDateString, endDateString);

        //Call create shares method
        AMAPCore.sharedInstance().getSessionManager().createShare(shares, null,
                new Response.Listener<AylaShare>() {
                    @Override
                    public void onResponse(AylaShare shares) {
                        HHMainActivity.getInstance().dismissWaitDialog();
                        HHMainActivity.getInstance().getSupportFragmentManager().popBackStack();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {

                        HHMainActivity.getInstance().dismissWaitDialog();
                        Toast.makeText(HHMainActivity.getInstance(), HHErrorUtils.getUserMessage(getContext(), error, R.string.share_device_fail), Toast.LENGTH_LONG).show();//创建分享失败

                    }
                });

        // Shown after createShare has been called, so the wait dialog is up while the request
        // runs; both callbacks dismiss it, and only success leaves the screen.
        HHMainActivity.getInstance().showWaitDialog(R.string.creating_share_title, R.string.creating_share_body);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_device_details:
                showDetails();
                break;
            case R.id.action_schedule:
                scheduleClicked();
                break;
            case R.id.action_timezone:
                fetchTimeZones();
                break;
            case R.id.action_factory_reset_device:
                // Factory reset and unregister share one rule: an owner (no grant) unregisters the
                // device, and a share recipient only removes its own share.
                if(_deviceModel.getDevice().getGrant() == null) {
                    unregisterDevice();
                } else {
                    removeShare();
                }
                break;
            case R.id.action_unregister_device:
                if(_deviceModel.getDevice().getGrant() == null) {
                    unregisterDevice();
                } else {
                    removeShare();
                }
                break;
            case R.id.action_rename:
                titleClicked();
                break;
            case android.R.id.home:
                HHMainActivity.getInstance().onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Handle button presses on the detail screen.
     * @param v the button that was tapped
     */
    @Override
    public void onClick(View v) {
        // Both the round action button and the bottom row toggle the switch; the brightness row
        // case consumes the click and does nothing.
        switch(v.getId()) {
            case R.id.notifications_button:
                notificationsClicked();
                break;
            case R.id.sharing_button:
                sharingClicked();
                break;
            case R.id.dcd_brightness_rl:
                break;
            case R.id.schedule_button:
                scheduleClicked();
                break;
            case R.id.dcd_action_btn:
            case R.id.bottom_button_row:
                actionClicked();
                break;
            default:
                Log.e(LOG_TAG, "Unknown button click: " + v);
                break;
        }
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both onAttach overloads store the host as mContext, so it is set whichever one the
        // platform calls.
        this.mContext = activity;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Listen for changes on the device
        if (_deviceModel != null) {
            // Paired with removeListener in onPause, so device callbacks, and the updateUI calls
            // they trigger, only arrive while the fragment is resumed.
            _deviceModel.getDevice().addListener(this);
        }

        // Update the  title
        HHMainActivity.getInstance().getSupportActionBar().setTitle("");

        updateDeviceBG();

        // Refreshes straight away so the screen shows the current property values without waiting
        // for the next change callback.
        updateUI();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stop listening for any device changes
        if (_deviceModel != null) {
            _deviceModel.getDevice().removeListener(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes the listener added in onCreateView, so name-check results no longer reach a
        // detached fragment.
        HHScenesAndDeviceNameHandler.sharedInstance().removeListener(this);
    }

    /**
     * Dialog offering to repeat the unregister request after a timeout; the retry shows the wait
     * dialog and goes through the same doUnregisterDevice path as the first attempt.
     */
    void unregisterDeviceTimeout() {
        Logger.logInfo(LOG_TAG, "fr: unregister device [%s] timeout. ask again.",
                _deviceModel.getDevice().getDsn());
        Resources res = getActivity().getResources();
        new AlertDialog.Builder(getActivity()).setIcon(R.drawable.icon_sunhome)
                .setTitle(res.getString(R.string.unregister_confirm_title))
                .setMessage(res.getString(R.string.unregister_failure_timeout))
                .setPositiveButton(R.string.unregister_try_again,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                HHMainActivity.getInstance().showWaitDialog(
                                        getString(R.string.waiting_unregister_title), getString(R.string.waiting_unregister_body));
                                Log.i(LOG_TAG, "Unregister Device: " + String.valueOf(_deviceModel));
                                doUnregisterDevice(_deviceModel.getDevice());
                            }
                        })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    private void unregisterDevice() {
        Resources res = getActivity().getResources();
        // Confirmation comes first; only the positive button shows the wait dialog and starts the
        // unregister request.
        new AlertDialog.Builder(getActivity()).setIcon(R.drawable.icon_sunhome)
                .setTitle(res.getString(R.string.App_BTN_confirm))
                .setMessage(res.getString(R.string.deviceDetail_MSG_unregisterConfirmBody))
                .setPositiveButton(R.string.App_BTN_OK,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                HHMainActivity.getInstance().showWaitDialog(
                                        getString(R.string.deviceDetail_text_unregisterDevice), getString(R.string.deviceDetail_MSG_waitingUnregisterBody));

                                Log.i(LOG_TAG, "Unregister Device: " + String.valueOf(_deviceModel));
                                doUnregisterDevice(_deviceModel.getDevice());
                            }
                        })
                .setNegativeButton(R.string.App_BTN_Cancel, null).show();
    }

    private void doUnregisterDevice(final AylaDevice device) {
        // On success the device's actions are cleaned up and its LAN session stopped;
        // refreshDevices later dismisses the wait dialog and leaves the screen. On failure the
        // error callback dismisses the dialog and shows a toast.
        device.unregister(new Response.Listener<AylaAPIRequest.EmptyResponse>() {
            @Override
            public void onResponse(AylaAPIRequest.EmptyResponse response) {
                Log.i(LOG_TAG, "Device unregistered: " + String.valueOf(device));
                Toast.makeText(getActivity(), R.string.deviceDetail_MSG_unregisterSuccess, Toast.LENGTH_SHORT).show();
                deleteActionsForDevice(device);

                device.stopLanSession();
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {

                HHMainActivity.getInstance().dismissWaitDialog();
                Toast.makeText(HHMainActivity.getInstance(), HHErrorUtils.getUserMessage(getContext(), error, R.string.deviceDetail_MSG_unregisterFailed), Toast.LENGTH_LONG).show();

            }
        });
    }

    private void deleteActionsForDevice(final AylaDevice device) {
        // Fetches every action and keeps the IDs whose DSN matches this device, ignoring case.
        AylaDeviceActions.fetchActions(new Response.Listener<Action[]>() {
            final HashSet<String> actionIDSet = new HashSet<>();
            @Override
            public void onResponse(Action[] actions) {
                for(Action action : actions) {
                    if (device.getDsn().equalsIgnoreCase(action.getDSN())) {
                        actionIDSet.add(action.getId());
                    }
                }

                // Deletion and the batch and automation cleanup after it run only when at least
                // one matching action exists; refreshDevices runs in either case without waiting
                // for that cleanup to finish.
                if(!actionIDSet.isEmpty()) {
                    deleteActionList(actionIDSet);
                }
                refreshDevices();
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                Log.e(LOG_TAG, "fetchActions: " + error);
                // A failed fetch still refreshes devices, so the wait dialog closes and the screen
                // is left even though no actions were cleaned up.
                refreshDevices();
            }
        });
    }

    private void deleteActionList(final HashSet<String> actionIDList) {
        AylaDeviceActions.deleteActions(actionIDList, new Response.Listener<HashSet<String>>() {
            @Override
            public void onResponse(HashSet<String> actions) {
                // Passes on the IDs the delete call returned, not the set that was requested, so
                // the batch cleanup uses what the service reports as deleted.
                fetchBatchActions(actions); // need to fetch, update/delete, then update automations
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                Log.e(LOG_TAG, "deleteAction: " + error);
            }
        });
    }

    private void fetchBatchActions(final HashSet<String> actionIDSet) {
        BatchManager.fetchBatchActions(new Response.Listener<BatchAction[]>() {
            @Override
            public void onResponse(BatchAction[] batchActions) {
                ArrayList<String> deleteBatchActions = new ArrayList<>();
                ArrayList<BatchAction> updateBatchActions = new ArrayList<>();
                for(BatchAction batchAction : batchActions) {
                    // Example with deleted IDs {a1, a2}: a batch of [a1, a2] is deleted whole; a
                    // batch of [a1, a3] is cut to [a3] and updated. A batch with no action IDs
                    // passes containsAll and is deleted. A batch with none of the deleted IDs
                    // keeps its list and is still added to the update list.
                    ArrayList<String> actions = new ArrayList<>(Arrays.asList(batchAction.getActionUuids())); //not ordered
                    if(actionIDSet.containsAll(actions)) { // all actions deleted
                        deleteBatchActions.add(batchAction.getUuid());
                    } else {
                        actions.removeAll(actionIDSet);
                        batchAction.setActionUuids(actions.toArray(new String[actions.size()]));
                        updateBatchActions.add(batchAction);
                    }
                }
                // With nothing to update the deletions go out at once; otherwise the updates are
                // sent first and the deletions follow from the update callback.
                if(updateBatchActions.isEmpty()) {
                    deleteBatchActions(deleteBatchActions);
                } else {
                    updateAndDeleteBatchActions(deleteBatchActions, updateBatchActions);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                Log.e(LOG_TAG, "fetchBatchActions: " + error);
            }
        });
    }

    private void updateAndDeleteBatchActions(final ArrayList<String> deleteActionList, ArrayList<BatchAction> updateBatchActions) {
        BatchManager.updateBatchActions(updateBatchActions, new Response.Listener<ArrayList<BatchAction>>() {
            @Override
            public void onResponse(ArrayList<BatchAction> batchActions) {
                deleteBatchActions(deleteActionList);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                // Deletion still runs when the update fails, and the toast shows the error text
                // after the generic error prefix.
                deleteBatchActions(deleteActionList);
                String errorString = HHMainActivity.getInstance().getString(R.string.Toast_Error) + error.toString();
                Toast.makeText(HHMainActivity.getInstance(),errorString, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void deleteBatchActions(final ArrayList<String> deleteBatchActions) {
        BatchManager.deleteBatchActions(deleteBatchActions, new Response.Listener<ArrayList<String>>() {
            @Override
            public void onResponse(ArrayList<String> batchActions) {
                Log.i(LOG_TAG, "deleteBatchActions success");
                // The batch IDs the delete call returned are then removed from automations.
                removeAutomatedActions(batchActions);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                String errorString = HHMainActivity.getInstance().getString(R.string.Toast_Error) + error.toString();
                Toast.makeText(HHMainActivity.getInstance(),errorString, Toast.LENGTH_LONG).show();

            }
        });
    }

    private void removeAutomatedActions(final ArrayList<String> actionIDsToRemove) {
        final ArrayList<Automation> automationList = new ArrayList<>();
        AutomationManager.fetchAutomation(new Response.Listener<Automation[]>() {
            @Override
            public void onResponse(Automation[] automations) {
                for(Automation automation : automations) {
                    String[] automationActions = automation.getActions();
                    if (automationActions != null) {
                        List<String> actions = new ArrayList<>(Arrays.asList(automationActions));
                        // removeAll returns true only when at least one ID was present, so only
                        // automations that actually referred to a deleted batch are changed and
                        // sent back.
                        boolean automationDeleted = actions.removeAll(actionIDsToRemove);
                        if (automationDeleted) {
                            automation.setActions(actions.toArray(new String[actions.size()]));
                            automationList.add(automation);
                        }
                    }
                }
                // Nothing is sent when no automation changed.
                if(!automationList.isEmpty()) {
                    updateAutomations(automationList);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                Log.e(LOG_TAG, error.getMessage());
            }
        });
    }

    private void updateAutomations(ArrayList<Automation> automations) {
        AutomationManager.updateAutomations(automations, new Response.Listener<ArrayList<Automation>>() {
            @Override
            public void onResponse(ArrayList<Automation> automations) {
                Log.i(LOG_TAG, "updateAutomations success");
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                Log.e(LOG_TAG, "updateAutomations: " + error.getMessage());
            }
        });
    }

    private void refreshDevices() {
        AylaDeviceManager deviceManager = AMAPCore.sharedInstance().getDeviceManager();
        // The device list is refetched, then the wait dialog is dismissed and the back stack
        // popped at once; the screen is left without waiting for the fetch to finish.
        deviceManager.fetchDevices();

        HHMainActivity.getInstance().dismissWaitDialog();
        getFragmentManager().popBackStack();
    }

    private void removeShare() {
        Resources res = getActivity().getResources();
        new AlertDialog.Builder(getActivity()).setIcon(R.drawable.icon_sunhome)
                .setTitle(res.getString(R.string.confirm_remove_share_title))
                .setMessage(res.getString(R.string.confirm_remove_shared_device_message_short))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i(LOG_TAG, "Un-share Device: " + String.valueOf(_deviceModel));
                        // The shares are fetched again before deleting, so the share ID used for
                        // the delete comes from the service's current list.
                        fetchReceivedSharesAndRemoveCurrent();
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }
    private void removeCurrentShare(final AylaShare[] shares) {
        String dsn = _deviceModel.getDevice().getDsn();

        for(AylaShare share:shares) {
            // Matches the share whose resource ID equals this device's DSN and deletes only the
            // first such share; if none matches, nothing happens and no message is shown.
            if (share.getResourceId().equals(dsn)) {
                String shareId = share.getId();
                AMAPCore.sharedInstance().getSessionManager().deleteShare(shareId, new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                     @Override
                     public void onResponse(AylaAPIRequest.EmptyResponse response) {

                         Toast.makeText(HHMainActivity.getInstance(), R.string.share_removed,Toast.LENGTH_LONG).show();
                         HHMainActivity.getInstance().getSupportFragmentManager().popBackStack();

                     }
                 }, new ErrorListener() {
                     @Override
                     public void onErrorResponse(AylaError error) {
                         //Show error alert
                         Toast.makeText(HHMainActivity.getInstance(), HHErrorUtils.getUserMessage(getContext(), error, R.string.remove_share_failure),Toast.LENGTH_LONG).show();
                     }
                 });
                break;
            }

        }
    }
    private void fetchReceivedSharesAndRemoveCurrent() {
        //Call fetch shares to make sure we have access to shares
        AMAPCore.sharedInstance().getSessionManager().fetchReceivedShares(new Response.Listener<AylaShare[]>(){

            @Override
            public void onResponse(AylaShare[] shares) {
                removeCurrentShare(shares);

            }
        }, new ErrorListener() {

            @Override
            public void onErrorResponse(AylaError error) {
                Toast.makeText(HHMainActivity.getInstance(), HHErrorUtils.getUserMessage(getContext(), error, R.string.remove_share_failure),Toast.LENGTH_LONG).show();
            }
        });
    }


    private void notificationsClicked() {
        // Each of these helpers builds the target screen from the current model and pushes it
        // through the main activity.
        Fragment fragment = NotificationsTabFragment.newInstance(_deviceModel);
        HHMainActivity.getInstance().pushFragment(fragment);
    }

    private void scheduleClicked() {
        Fragment fragment = _deviceModel.getScheduleFragment();
        HHMainActivity.getInstance().pushFragment(fragment);
    }

    private void sharingClicked() {
        ShareDevicesFragment fragment = ShareDevicesFragment.newInstance(this, _deviceModel.getDevice());
        HHMainActivity.getInstance().pushFragment(fragment);
    }

    private AylaDevice.ConnectionStatus mConnectionStatus =  AylaDevice.ConnectionStatus.Online;
    /**
     * The switch is toggled from the cached state, not from a fresh read, so it relies on updateUI
     * having run since the last change.
     */
    private void actionClicked() {
        if (mConnectionStatus.equals(AylaDevice.ConnectionStatus.Offline)) {
            Toast.makeText(getContext(), R.string.deviceDetail_MSG_deviceIsOffline,
                    Toast.LENGTH_LONG).show();
        } else {
            boolean OpenSate = isSwitchValue;
            HHLog.writeMsg(HHDeviceDetailOLDFragment.class, 8, "actionClicked " + OpenSate);

            progressPW.showPW(fderl);

            // XOR with 1 flips the cached state: on gives 1 ^ 1 = 0 and off gives 0 ^ 1 = 1.
            _deviceModel.setDatapoint(mSwitchName, (isSwitchValue ? 1 : 0) ^ 1, new ViewModel.SetDatapointListener() {
                @Override
                public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
                    // The popup closes 500 ms after completion whether or not the write failed;
                    // the result and any error message only go to the log.
                    delayClose(500);

                    String value = datapoint == null ? null : String.valueOf(datapoint.getValue());
                    HHLog.writeMsg(HHDeviceDetailFragment.class, 8, "value " + value);
                    if (error != null) {
                        String errorValue = error.getMessage();
                        HHLog.writeMsg(HHDeviceDetailOLDFragment.class, 8, "error " + errorValue);
                    }
                }
            });
        }
    }

    private void fetchTimeZones() {
        // The device's current timezone is fetched first so the picker can preselect it; a failed
        // fetch only shows a toast and no picker.
        _deviceModel.getDevice().fetchTimeZone(new Response.Listener<AylaTimeZone>() {
            @Override
            public void onResponse(AylaTimeZone timezone) {
                chooseTimezone(timezone);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {

                Toast.makeText(HHMainActivity.getInstance(), HHErrorUtils.getUserMessage(getContext(), error, R.string.timezone_fetch_failed),Toast.LENGTH_LONG).show();//时区获取失败
            }
        });
    }

    private void showDetails() {
        Log.d(LOG_TAG, "showDetails");
        Fragment fragment = HHDeviceDetailListFragment.newInstance(_deviceModel.getDevice());
        HHMainActivity.getInstance().pushFragment(fragment);
    }

    private void chooseTimezone(final AylaTimeZone currentTz) {
        // Ask the user to choose a timezone
        final String[] timezones = TimeZone.getAvailableIDs();
        // -1 means no preselected row; it stays so when the device has no tzId or the ID is not
        // one of Java's available IDs.
        int itemIndex = -1;
        String defaultTz = currentTz.tzId;
        if (defaultTz != null) {
            for (int i = 0; i < timezones.length; i++) {
                if (timezones[i].equals(defaultTz)) {
                    itemIndex = i;
                    break;
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        AlertDialog dialog = builder.setIcon(R.drawable.icon_sunhome)
                .setTitle(R.string.deviceDetail_MSG_chooseTimezone)
                .setSingleChoiceItems(timezones,
                        itemIndex,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Tapping a row only logs it; the choice is read from the list's
                                // checked position when OK is pressed.
                                Log.d(LOG_TAG, "Item selected: " + timezones[which]);
                            }
                        })
                .setPositiveButton(R.string.App_BTN_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog aDialog = (AlertDialog) dialog;
                        int selectedPosition = aDialog.getListView().getCheckedItemPosition();
                        // -1 is ListView's value for no checked item, which happens when nothing
                        // was preselected and the user pressed OK without choosing.
                        if (selectedPosition > -1) {
                            Log.d(LOG_TAG, "Selected item: " + timezones[selectedPosition]);
                            setDeviceTimezone(timezones[selectedPosition]);
                        } else {
                            Log.d(LOG_TAG, "No selected item");
                        }
                    }
                })
                .setNegativeButton(R.string.App_BTN_Cancel, null)
                .create();
        dialog.show();
    }

    private void setDeviceTimezone(String newTimeZone) {

        // The wait dialog stays up until the update returns; both callbacks dismiss it before
        // showing their toast.
        HHMainActivity.getInstance().showWaitDialog(R.string.deviceDetail_MSG_updatingTimezoneTitle, R.string.deviceDetail_MSG_updatingTimezoneBody);

        _deviceModel.getDevice().updateTimeZone(newTimeZone, new Response.Listener<AylaTimeZone>() {
            @Override
            public void onResponse(AylaTimeZone response) {

                HHMainActivity.getInstance().dismissWaitDialog();

                Toast.makeText(HHMainActivity.getInstance(), R.string.deviceDetail_MSG_timezoneUpdateSuccess,Toast.LENGTH_LONG).show();
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {


                HHMainActivity.getInstance().dismissWaitDialog();
                Toast.makeText(HHMainActivity.getInstance(),HHErrorUtils.getUserMessage(getContext(), error, R.string.deviceDetail_MSG_timezoneUpdateFailure), Toast.LENGTH_LONG).show();

            }
        });
    }




    /**
     * Called from the adapter for editable non-boolean properties; it only logs the property and
     * shows a toast naming its base type.
     */
    private void editProperty(final AylaProperty property) {
        Log.d(LOG_TAG, "Edit Property: " + property);
        Toast.makeText(getActivity(), "Edit " + property.getBaseType() + " property: Coming soon!", Toast.LENGTH_LONG).show();
        // This is where you can add a dialog to show current values to the user and
        // change them if you wish.
    }

    @Override
    public void existSameName(String newName, int code) {

        // The name handler's result codes: 100 means a device already has the name, 101 a scene,
        // 102 an infrared device; any other code shows nothing.
        if(code==100){ //设备名字

            Toast.makeText(getContext(), R.string.scenes_text_deviceNameExists, Toast.LENGTH_SHORT).show();  //设备名称重复

        }else if(code==101){ //情景名字
            Toast.makeText(getContext(), R.string.scenes_text_sceneNameExists, Toast.LENGTH_SHORT).show();  //情景名字重复
        }else if(code==102){ //红外设备名字
            Toast.makeText(getContext(), R.string.scenes_text_irDeviceNameExists, Toast.LENGTH_SHORT).show();  //红外设备名字重复
        }

    }

    @Override
    public void notExistName(String newName) {


        // Called once the handler finds the name free, which is the only path from the rename
        // dialog to changeDeviceName.
        changeDeviceName(newName);



    }

    @Override
    public void networkError(String errorMessage) {

        Toast.makeText(getContext(),errorMessage,Toast.LENGTH_LONG).show();
    }

    @Override
    public void pwFinishHandler() {

        // A zero delay still goes through the handler, so clearing the flag and dismissing the
        // popup happen on a later pass of the looper.
        delayClose(0);
    }

    /**
     * Non-static inner adapter: it reads the fragment's _deviceModel for friendly names and online
     * state, and calls the fragment's updateUI and editProperty.
     */
    public class PropertyListAdapter extends ArrayAdapter<AylaProperty> {

        private static final String LOG_TAG = "PropertyListAdapter";
        private Context _context;
        public PropertyListAdapter(Context context, List<AylaProperty> objects) {
            super(context, 0, objects);
            _context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final AylaProperty prop = getItem(position);

            // Reuse the views for better scroll performance
            if(convertView == null) {
                // Recycled rows keep their old listeners and visibility, which is why each branch
                // below resets the click listener, both views' visibility and the switch listener
                // before filling in the row.
                convertView = LayoutInflater.from(_context).inflate(R.layout.list_item_property, parent, false);
            }

            TextView nameView = (TextView)convertView.findViewById(R.id.property_name);
            TextView valueView = (TextView)convertView.findViewById(R.id.property_value_textview);
            Switch boolPropSwitch = (Switch)convertView.findViewById(R.id.property_value_switch);

            // Use the friendly name of the property
            nameView.setText(_deviceModel.friendlyNameForPropertyName(prop.getName()).trim());

            // Reset listeners on the views before updating content
            valueView.setOnClickListener(null);

            // Depending on the property type, the cell content will look different
            // Properties with direction "output" are not editable, so just show the value.
            if(prop.getDirection().equals("output")) {
                // Output properties are shown as greyed text only, with "N/A" when the value is
                // null, and get no click handler.
                boolPropSwitch.setVisibility(View.GONE);
                valueView.setVisibility(View.VISIBLE);
                if(prop.getValue() != null) {
                    valueView.setText(prop.getValue().toString().trim());
                } else {
                    valueView.setText("N/A");
                }
                nameView.setTextColor(_context.getResources().getColor(R.color.disabled_text));

            } else {
                nameView.setTextColor(_context.getResources().getColor(R.color.card_text));
                switch(prop.getBaseType()) {
                    case "boolean":
                        // Boolean properties get a switch
                        boolPropSwitch.setVisibility(View.VISIBLE);
                        // The switch is disabled while the model is offline; its listener is
                        // removed before setChecked so filling in a recycled row does not send a
                        // datapoint.
                        boolPropSwitch.setEnabled(_deviceModel.isOnline());
                        valueView.setVisibility(View.GONE);
                        boolPropSwitch.setOnCheckedChangeListener(null);
                        if(prop.getValue() != null) {
                            Integer val = (Integer)prop.getValue();
                            // The value is cast to Integer and only exactly 1 counts as checked; a
                            // null value shows unchecked.
                            boolPropSwitch.setChecked(val == 1);
                        } else {
                            boolPropSwitch.setChecked(false);
                        }
                        Log.d(LOG_TAG, "Checked: " + boolPropSwitch.isChecked() + " prop.value: " + prop.getValue());
                        boolPropSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            boolean _setting = false;

                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (_setting) {
                                    return;
                                }
                                // The toggled state is sent as 1 or 0 under the property's own
                                // name.
                                _deviceModel.setDatapoint(prop.getName(), (isChecked ? 1 : 0),
                                        new ViewModel.SetDatapointListener() {
                                            @Override
                                            public void setDatapointComplete(AylaDatapoint datapoint,
                                                                             AylaError error) {
                                                if (AMAPCore.sharedInstance() != null) {
                                                    AylaDeviceManager deviceManager = AMAPCore.sharedInstance().getDeviceManager();
                                                    // Unless it is explicitly marked as paused, reload the fragment
                                                    if (deviceManager != null && !(deviceManager.getState() == AylaDeviceManager.DeviceManagerState.Paused)) {
                                                        // Unless the device manager is explicitly paused,
                                                        // the detail screen is refreshed after each switch
                                                        // write.
                                                        updateUI();
                                                    }
                                                }
                                            }
                                        });

                            }
                        });
                        break;
                    case "string":
                    case "integer":
                    case "decimal":
                    // Every other base type, listed or not, is shown as text that opens
                    // editProperty when tapped.
                    default:
                        boolPropSwitch.setVisibility(View.GONE);
                        valueView.setVisibility(View.VISIBLE);
                        if(prop.getValue() != null) {
                            valueView.setText(prop.getValue().toString().trim());
                        } else {
                            valueView.setText("N/A");
                        }
                        valueView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                editProperty(prop);
                            }
                        });
                        break;
                }
            }
            return convertView;
        }
    }
}
