/*
 * Runs the last steps of adding a device: a custom-icon step, a naming step, then registering the
 * device with the Ayla registration service and showing a success or failure panel. onCreate gets
 * the registration object and the setup token and OEM model from the arguments. initView wires the
 * buttons and the voice-assistant list, then initViewValue picks a path. If the DSN is already in
 * the device manager, it goes straight to success. Otherwise it pre-fills a default name and
 * builds an AP-mode candidate. Submitting a name goes through checkDeviceName, the shared name
 * handler's listener and registerCandidate, whose callbacks rename the device, set up
 * notifications and clear its schedules.
 */
package com.pelvelin.smarthome.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.agilelink.framework.DeviceNotificationHelper;
import com.mitenia.agilelink.framework.ViewModel;
import com.mitenia.aylasdk.AylaAPIRequest;
import com.mitenia.aylasdk.AylaDevice;
import com.mitenia.aylasdk.AylaDeviceManager;
import com.mitenia.aylasdk.AylaLog;
import com.mitenia.aylasdk.error.AylaError;
import com.mitenia.aylasdk.error.ErrorListener;
import com.mitenia.aylasdk.setup.AylaRegistration;
import com.mitenia.aylasdk.setup.AylaRegistrationCandidate;
import com.pelvelin.OEMInfo;
import com.pelvelin.smarthome.Constants;
import com.pelvelin.smarthome.HHErrorUtils;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.HHMenuHandler;
import com.pelvelin.smarthome.PelvelinApplicationHandler;
import com.pelvelin.smarthome.fragments.adapters.HHVoiceControlWizardAdapter;
import com.pelvelin.smarthome.fragments.adapters.SelectDeviceType;
import com.pelvelin.smarthome.fragments.schedulehandler.ClearDeviceSchedule;
import com.pelvelin.smarthome.handler.SceneDefaultHandler;
import com.pelvelin.smarthome.util.CharacterUtils;
import com.pelvelin.smarthome.util.EmojiFilter;
import com.pelvelin.smarthome.util.ReplaceUtil;
import com.sunvalley.sunhome.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 添加设备 设置设备名字
 */

public class HHAddDeviceResigterOld2Fragment extends HHSetImageFragment {

    private static final String LOG_TAG = "HHAddDeviceResigterFragment";
    /**
     * Argument key for the setup token; newInstance writes it and onCreate reads it back.
     */
    private static final String SETUPTOKEN = "SETUPTOKEN";
    private static final String OEMMODEL = "OEMMODEL";
    /**
     * Never reassigned in this class, so readyRegisterDevice always builds a candidate and
     * registration always uses AP mode.
     */
    private AylaDevice.RegistrationType _registrationType = AylaDevice.RegistrationType.APMode;
    /**
     * Assigned only in onCreate when both AMAPCore and its device manager exist; registerCandidate
     * calls through it when a name is accepted.
     */
    private AylaRegistration _aylaRegistration;
    /**
     * Created by readyRegisterDevice only when the DSN is not yet a known device; stays null on
     * the already-registered path.
     */
    AylaRegistrationCandidate mCandidate;
    private String mOEMModel;
    private String mSetupToken;
    private EditText setnamerl_nameet;
    /**
     * Holds the name the name handler reported as free; it is applied to the device after
     * registration succeeds.
     */
    private String mSaveDeviceName;
    /**
     * The four step panels; showView keeps exactly one of them visible at a time.
     */
    private View mSetNameView,mSetImageView,mFailureView,mSuccesView;
    private Button setnamerl_nextBtn,failure_retrybtn,setImage_nextBtn;
    private TextView failure_showinfotv,setnamerl_titletv,success_tipsTv,config_suceesstv;
    private HHVoiceControlWizardAdapter mAdapter;
    private List<HHVoiceControlWizardAdapter.VoiceControlWizardBean> mVCWBeans;
    /**
     * What-codes dispatched by mHandler: 0 shows the unsupported-device failure panel, 1 opens the
     * voice guide for the bean in msg.obj.
     */
    private final int MSG_UNSUPPORTDEVICE = 0;
    private final int MSG_GOTOVOICE = 1;

    /**
     * Packs the setup token, DSN and OEM model into the arguments; the DSN goes under the literal
     * key "DEVICEDSN" rather than a constant.
     */
    public static HHAddDeviceResigterOld2Fragment newInstance(String setupToken, String deviceDSN, String oemModel) {
        HHAddDeviceResigterOld2Fragment fragment = new HHAddDeviceResigterOld2Fragment();
        Bundle bundle = new Bundle();
        bundle.putString(SETUPTOKEN, setupToken);
        bundle.putString("DEVICEDSN", deviceDSN);
        bundle.putString(OEMMODEL, oemModel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        AMAPCore amapCore = AMAPCore.sharedInstance();
        // With no core or no device manager there is nothing to register against, so the fragment
        // pops back to the root; posting to the main looper runs that navigation after onCreate
        // returns instead of inside it.
        if( amapCore == null){
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    HHMainActivity.getInstance().popBackstackToRoot();
                }
            });
        }else {
            AylaDeviceManager deviceManager = amapCore.getDeviceManager();
            if( deviceManager == null){
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        HHMainActivity.getInstance().popBackstackToRoot();
                    }
                });
            }else{
                _aylaRegistration = deviceManager.getAylaRegistration();
                mSetupToken = getArguments().getString(SETUPTOKEN);
                mOEMModel = getArguments().getString(OEMMODEL);
                // Removes any files left at the two image save paths before the icon step starts.
                deleteOldImage();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FRAGMENT_RESOURCE_ID = R.layout.hh_fragment_adddevice_register;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mSetNameView = (View) mView.findViewById(R.id.hh_fragment_adddevice_setname);
        mSetImageView = (View) mView.findViewById(R.id.hh_fragment_adddevice_setimage);
        mFailureView = (View) mView.findViewById(R.id.hh_fragment_adddevice_failure);
        mSuccesView = (View) mView.findViewById(R.id.hh_fragment_adddevice_succes);
        setnamerl_titletv = (TextView) mView.findViewById(R.id.setnamerl_titletv);
        success_tipsTv = (TextView) mView.findViewById(R.id.success_tipsTv);
        config_suceesstv = (TextView) mView.findViewById(R.id.config_suceesstv);
        setnamerl_nameet = (EditText) mView.findViewById(R.id.setnamerl_nameet);
        setnamerl_nextBtn = (Button) mView.findViewById(R.id.setnamerl_nextBtn);
        setImage_nextBtn = (Button) mView.findViewById(R.id.setImage_nextBtn);
        failure_retrybtn = (Button) mView.findViewById(R.id.failure_retrybtn);
        failure_showinfotv = (TextView) mView.findViewById(R.id.failure_showinfotv);
        // The voice-control button is hidden here, though its click handler is still wired below.
        Button voiceControlBtn = (Button) mView.findViewById(R.id.config_voiceControlBtn);
        voiceControlBtn.setVisibility(View.GONE);
        Button ignoreBtn = (Button) mView.findViewById(R.id.config_ignoreBtn);
        setnamerl_nextBtn.setOnClickListener(this);
        setImage_nextBtn.setOnClickListener(this);
        failure_retrybtn.setOnClickListener(this);
        voiceControlBtn.setOnClickListener(this);
        ignoreBtn.setText(R.string.CND_BTN_skip);
        ignoreBtn.setOnClickListener(this);
        failure_retrybtn.setText(R.string.App_BTN_OK);
        // Starts on the icon panel (step 5); initViewValue may replace it with the success panel
        // right after.
        showView(mSetImageView);

        //设置名称页提示
        String resultSetNameTips = SelectDeviceType.showCompleteTips(R.string.CND_text_showDeviceName, getContext());
        setnamerl_titletv.setText(resultSetNameTips);
        //添加成功提示
        String resultSetUpTips = SelectDeviceType.showCompleteTips(R.string.CND_text_successTips, getContext());
        success_tipsTv.setText(resultSetUpTips);
        //语音控制提示
        String resultTips = SelectDeviceType.showCompleteTips(R.string.CND_text_successTipVoice, getContext());
        config_suceesstv.setText(resultTips);
        // Registers the name-check listener with the shared handler; onDetach removes the same
        // instance.
        HHScenesAndDeviceNameHandler.sharedInstance().addListener(iNameHandlerListeners);
        // Decides between the already-registered path and the register path; it needs the views
        // found above because it can call showView.
        initViewValue();
        initVoiceView();
    }

    /**
     * Fills the voice-assistant list with two fixed entries, Alexa (type 1) and Google Home (type
     * 2), each with its icon and app package name.
     */
    private void initVoiceView() {
        ListView listView = (ListView) mView.findViewById(R.id.config_voiceControllv);
        mVCWBeans = new ArrayList<>();
        HHVoiceControlWizardAdapter.VoiceControlWizardBean bean1 = new HHVoiceControlWizardAdapter.VoiceControlWizardBean();
        bean1.setmVCWName("Amazon Alexa");
        bean1.setmVCWType(1);
        bean1.setmVCWResourceId(R.drawable.hh_icon_alexa);
        bean1.setmVCWPackage("com.amazon.dee.app");
        mVCWBeans.add(bean1);
        HHVoiceControlWizardAdapter.VoiceControlWizardBean bean2 = new HHVoiceControlWizardAdapter.VoiceControlWizardBean();
        bean2.setmVCWName("Google Home");
        bean2.setmVCWPackage("com.google.android.apps.chromecast.app");
        bean2.setmVCWType(2);
        bean2.setmVCWResourceId(R.drawable.hh_icon_google);
        mVCWBeans.add(bean2);
        mAdapter = new HHVoiceControlWizardAdapter(getContext(),mVCWBeans);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Both the posted runnable and the message go to the main-thread queue with no
                // delay, so the device list is shown before the voice-guide message is handled;
                // mHandler belongs to the looper of the thread that builds the fragment.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        HHMainActivity.getInstance().showDeviceList();
                    }
                });

                HHVoiceControlWizardAdapter.VoiceControlWizardBean bean = mVCWBeans.get(i);
                Message message = new Message();
                message.what = MSG_GOTOVOICE;
                message.obj = bean;
                mHandler.sendMessageDelayed(message,0);
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with addListener in initView so the shared name handler stops calling back into a
        // detached fragment.
        HHScenesAndDeviceNameHandler.sharedInstance().removeListener(iNameHandlerListeners);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Each button id leads to one step of the flow; ids not listed here go to the parent's
        // handler.
        if(v.getId() == R.id.config_voiceControlBtn) {
            HHMainActivity.getInstance().showDeviceList();
            //延迟弹出语音向导
            PelvelinApplicationHandler.FULL_TASK_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            HHMenuHandler.handleVocieControlWizard(true);
                        }
                    },500);
                }
            });

        }else if(v.getId() == R.id.config_ignoreBtn){
            // Skip and the failure panel's OK button both return to the root screen without
            // registering.
            HHMainActivity.getInstance().popBackstackToRoot();
        }else if(v.getId() == R.id.failure_retrybtn){
            HHMainActivity.getInstance().popBackstackToRoot();
        }else if(v.getId() == R.id.setImage_nextBtn){
            // Saves the chosen icon before moving on to the naming panel (step 6).
            saveImageForDevice();
            showView(mSetNameView);
        }else if(v.getId() == R.id.setnamerl_nextBtn){
            // Hides the keyboard before validation, because the toasts and wait dialog that follow
            // would otherwise appear under it.
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null){
                imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
            }
            startRegisterDeviceHandler();
        }else{
            super.onClick(v);
        }
    }

    private void msgHandlerUnSupportDevice() {
        showView(mFailureView);
        failure_showinfotv.setText(R.string.CND_MSG_deviceSupported);
    }

    private void msgHandlerGotoVoiceGuide(Object obj) {
        HHMainActivity.getInstance().msgHandlerGotoVoiceGuide(obj);
    }
    /**
     * Handler created with no explicit looper, so it runs on the thread that constructs the
     * fragment; unknown what-codes are ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_UNSUPPORTDEVICE:
                    msgHandlerUnSupportDevice();
                    break;
                case MSG_GOTOVOICE:
                    msgHandlerGotoVoiceGuide(msg.obj);
                    break;
            }
        }
    };

    /**
     * Hides all four panels and shows the given one, then sets the action bar title from whichever
     * panel is visible.
     */
    private void showView(View view) {
        mSetNameView.setVisibility(View.GONE);
        mSetImageView.setVisibility(View.GONE);
        mFailureView.setVisibility(View.GONE);
        mSuccesView.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
        if(mSetNameView.getVisibility() == View.VISIBLE) {
            //第6步 设置设备名字
            String actionBarTitle = ReplaceUtil.replaceValueByID(R.string.CND_text_deviceName, R.string.CND_text_step, 6,getContext());
            updateActionBarInfo(HHMainActivity.getInstance(),actionBarTitle);
        }else if(mSetImageView.getVisibility() == View.VISIBLE) {
            //第5步 自定义图标
            String actionBarTitle = ReplaceUtil.replaceValueByID(R.string.CND_text_customizeIcon, R.string.CND_text_step, 5,getContext());
            updateActionBarInfo(HHMainActivity.getInstance(),actionBarTitle);
        }else if(mSuccesView.getVisibility() == View.VISIBLE){
            //完成设置
            String actionBarTitle = ReplaceUtil.replaceValue(getString(R.string.CND_text_completeSetup), "");
            updateActionBarInfo(HHMainActivity.getInstance(),actionBarTitle);
        }else if(mFailureView.getVisibility() == View.VISIBLE){
            //完成设置
            String actionBarTitle = ReplaceUtil.replaceValue(getString(R.string.CND_text_completeSetup), "");
            updateActionBarInfo(HHMainActivity.getInstance(),actionBarTitle);
        }
    }

    /**
     * If the device manager is gone, nothing changes and the icon panel stays up.
     */
    private void initViewValue() {
        AMAPCore amapCore = AMAPCore.sharedInstance();
        if (amapCore.getDeviceManager() == null) {
            return;
        }
        AylaDevice ad = amapCore.getDeviceManager().deviceWithDSN(mDeviceDSN);
        // An unknown DSN means the device still needs registering; a known one counts as already
        // added, so the success panel is shown and the global dialog flag is set.
        if(ad == null){
            isSupportDevice();
        }else{
            Constants.isNotNeedShowDialog = true;
            showView(mSuccesView);
            AylaLog.d(LOG_TAG, "rn: device [" + mDeviceDSN + "] already registered");
        }
    }

    private void isSupportDevice() {
        showDefaultDeviceName();
        readyRegisterDevice();
    }

    /**
     * Maps the OEM model to a device type and picks a localized default name. For example,
     * Humidifier gives CND_text_Humidifier, and Lamp and FloorLamp share the floor-lamp string.
     * Any type without a case, such as None, leaves the name empty and falls back to
     * SelectDeviceType.selectDeviceName.
     */
    private void showDefaultDeviceName() {
        String deviceName = "";
        OEMInfo.HHDeviceType deviceType = OEMInfo.HHDeviceType.None;
        deviceType = OEMInfo.deviceTypeFromOEMMode(mOEMModel);
        switch (deviceType){
            case Plug:
                deviceName = getContext().getString(R.string.CND_text_smartPlug);
                break;
            case Plug2:
                deviceName = getContext().getString(R.string.CND_text_smartPlug2);
                break;
            case FloorLamp:
                deviceName = getContext().getString(R.string.CND_text_floorLamp);
                break;
            case Lamp:
                deviceName = getContext().getString(R.string.CND_text_floorLamp);
                break;
            case Socket:
                deviceName = getContext().getString(R.string.CND_text_smartSocket);
                break;
            case WallSwitch:
                deviceName = getContext().getString(R.string.CND_text_wallSwitch);
                break;
            case Humidifier:
                deviceName = getContext().getString(R.string.CND_text_Humidifier);
                break;
            default:
                break;
        }
        if (deviceName.equals("")){
            deviceName = SelectDeviceType.selectDeviceName(SelectDeviceType.SDT,getContext());
        }
        setnamerl_nameet.setText(deviceName);
    }

    private void readyRegisterDevice() {
        // Only AP mode builds a candidate, and only the DSN is set here; tokens and location are
        // added in registerCandidate.
        if (_registrationType == AylaDevice.RegistrationType.APMode) {
            mCandidate = new AylaRegistrationCandidate();
            mCandidate.setDsn(mDeviceDSN);
        }
    }

    /**
     * Check the device name; registration starts once the name is accepted.
     */
    private void startRegisterDeviceHandler() {
        checkDeviceName();
    }

    private void registerDeviceHandler() {
        // Always passes AP mode and no registration token, so registerCandidate takes the
        // setup-token branch.
        registerCandidate(mCandidate,mDeviceDSN, AylaDevice.RegistrationType.APMode, null);
    }

    private void registerCandidate(final AylaRegistrationCandidate candidate,
                                   final String dsn, AylaDevice.RegistrationType type,
                                   String registrationToken) {
        // Use the registration token if given; otherwise, for a matching DSN or AP mode,
        // use the local setup token
        if (registrationToken != null) {
            candidate.setRegistrationToken(registrationToken);
        } else if (TextUtils.equals(dsn, candidate.getDsn()) ||
                type == AylaDevice.RegistrationType.APMode) {
            candidate.setSetupToken(mSetupToken);
        }

        // Set the registration type
        candidate.setRegistrationType(type);

        // Location is attached only when both coarse and fine permission are granted. Otherwise
        // permissions are requested, but registration still goes ahead below without coordinates.
        if (ActivityCompat.checkSelfPermission(
                getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(
                        getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager)
                    getContext().getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_MEDIUM);

            // Walks every provider in order and uses the first non-null last-known fix, storing
            // latitude and longitude as decimal strings; if none has a fix, no coordinates are
            // set.
            List<String> providers = (List<String>) locationManager.getAllProviders();
            for( int i=0; i<providers.size(); i++)
            {
                // Register user with location if available
                Location location = locationManager.getLastKnownLocation(providers.get(i));
                if ( location != null) {
                    candidate.setLatitude(String.valueOf(location.getLatitude()));
                    candidate.setLongitude(String.valueOf(location.getLongitude()));
                    break;
                }
            }
        } else {
            requestScanPermissions();
        }

        // Registration is asynchronous. The wait dialog opened in checkDeviceName stays up until
        // one of these callbacks dismisses it.
        _aylaRegistration.registerCandidate(candidate, new Response.Listener<AylaDevice>() {
            @Override
            public void onResponse(final AylaDevice registeredDevice) {
                dismissWaitDialog();
                DeviceNotificationHelper helper = new DeviceNotificationHelper(registeredDevice);
                // Success is shown whether or not the notification setup fails. On an error, the
                // device list is fetched again before the success panel and schedule clearing.
                helper.initializeNewDeviceNotifications(new DeviceNotificationHelper.DeviceNotificationHelperListener() {
                    @Override
                    public void newDeviceUpdated(AylaDevice device, AylaError error) {
                        dismissWaitDialog();
                        if(error != null){
                            AMAPCore.sharedInstance().getDeviceManager().fetchDevices();
                        }
                        showView(mSuccesView);
                        Constants.isNotNeedShowDialog = true;
                        clearDeviceSchedule(registeredDevice.getDsn());
                    }
                });
                // The rename starts right after notification setup begins, without waiting for
                // newDeviceUpdated; it applies the name stored by notExistName.
                changeDeviceName(mSaveDeviceName,registeredDevice.getDsn());
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                // On failure the user gets a toast, and the naming panel stays visible so they can
                // press next again.
                AylaLog.e(LOG_TAG, "failed to registerCandidate."  + error);
                dismissWaitDialog();
                Toast.makeText(getActivity(), HHErrorUtils.getUserMessage(getContext(),error,R.string.error_register_candidate),Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Validates the trimmed name. Length over 32 fails first without switching panels. Empty,
     * emoji or special characters show a toast and reshow the naming panel. A name such as "  Lamp
     * " trims to "Lamp" (4 characters) and passes on to the asynchronous uniqueness check under a
     * wait dialog.
     */
    private void checkDeviceName() {
        String name = setnamerl_nameet.getText().toString().trim();
        if(name.length() > 32){
            Toast.makeText(getContext(),R.string.deviceDetail_MSG_deviceNameTips,Toast.LENGTH_SHORT).show();
            return;
        }
        if(name.equals("")){
            Toast.makeText(getContext(),R.string.addConfig_text_enterDeviceName,Toast.LENGTH_SHORT).show();
            showView(mSetNameView);
        }else if(EmojiFilter.containsEmoji(name)){
            Toast.makeText(getContext(),R.string.deviceDetail_MSG_deviceNameTips,Toast.LENGTH_SHORT).show();
            showView(mSetNameView);
        }else if(CharacterUtils.isExistSpecialCharacters(name)){
            Toast.makeText(getContext(),R.string.deviceDetail_MSG_deviceNameTips,Toast.LENGTH_SHORT).show();
            showView(mSetNameView);
        }else{
            HHMainActivity.getInstance().showWaitDialog(R.string.registering_device_title, R.string.registering_device_body);

            HHScenesAndDeviceNameHandler.sharedInstance().startCheckName(name,iNameHandlerListeners);
        }
    }

    /**
     * Callbacks from the shared name handler. Each outcome either reports a clash and returns to
     * naming, or continues registration with the accepted name.
     */
    HHScenesAndDeviceNameHandler.INameHandlerListeners iNameHandlerListeners = new HHScenesAndDeviceNameHandler.INameHandlerListeners() {
        @Override
        public void existSameName(String sameName, int type) {
            // Type codes match the toast shown: 100 a device name, 101 a scene name, 102 an IR
            // device name. Other codes are ignored.
            if(type == 100){
                dismissWaitDialog();
                Toast.makeText(getContext(), R.string.scenes_text_deviceNameExists, Toast.LENGTH_SHORT).show();
                showView(mSetNameView);
            }else if(type == 101){
                dismissWaitDialog();
                Toast.makeText(getContext(), R.string.scenes_text_sceneNameExists, Toast.LENGTH_SHORT).show();
                showView(mSetNameView);
            }else if(type == 102){
                dismissWaitDialog();
                Toast.makeText(getContext(), R.string.scenes_text_irDeviceNameExists, Toast.LENGTH_SHORT).show();
                showView(mSetNameView);
            }
        }

        @Override
        public void notExistName(String saveName) {
            // The wait dialog is deliberately left open here; the registration callbacks dismiss
            // it.
            mSaveDeviceName = saveName;
            registerDeviceHandler();
        }

        @Override
        public void networkError(String resonError) {
            // Shows the handler's error text as-is and leaves the current panel unchanged.
            dismissWaitDialog();
            Toast.makeText(getContext(),resonError, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Pushes the new name into scene data; note the call takes the DSN first and the name second.
     */
    private void updateSceneDeviceName(String newDeviceName,String dSN) {
        SceneDefaultHandler.getInstance().updateSceneDeviceName(dSN,newDeviceName);

    }

    /**
     * 修改设备名称
     * @param newDeviceName
     */
    private void changeDeviceName(final String newDeviceName, final String dSN) {
        // Finds the registered device by DSN and renames it through its view model. Scene data is
        // updated only after the server accepts the new name, and a failure only shows a toast,
        // leaving the device with its previous name.
        AMAPCore amapCore = AMAPCore.sharedInstance();
        AylaDevice ad = amapCore.getDeviceManager().deviceWithDSN(dSN);
        ViewModel vm = amapCore.getSessionParameters().viewModelProvider.viewModelForDevice(ad);
        HashMap<String,String> properties = new HashMap<>();
        properties.put("productName",newDeviceName);
        vm.getDevice().updateProductName(newDeviceName, new Response.Listener<AylaAPIRequest.EmptyResponse>() {
            @Override
            public void onResponse(AylaAPIRequest.EmptyResponse response) {
                updateSceneDeviceName(newDeviceName,dSN);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                Toast.makeText(HHMainActivity.getInstance(), HHErrorUtils.getUserMessage(getContext(),error,R.string.change_name_fail),Toast.LENGTH_LONG).show();
            }
        });
    }

    private void clearDeviceSchedule(String dsn) {
        // Runs on the background executor. It looks the device up by DSN and clears its schedules
        // via ClearDeviceSchedule.
        PelvelinApplicationHandler.FULL_TASK_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                AMAPCore amapCore = AMAPCore.sharedInstance();
                AylaDevice ad = amapCore.getDeviceManager().deviceWithDSN(dsn);
                ViewModel vm = amapCore.getSessionParameters().viewModelProvider.viewModelForDevice(ad);
                ClearDeviceSchedule clearDeviceSchedule = new ClearDeviceSchedule(vm.getDevice());
                clearDeviceSchedule.startClearSchedule();
            }
        });
    }

    @Override
    protected void obtainImageInfo() {
        super.obtainImageInfo();
    }

    /**
     * Clears both save paths used by the image step.
     */
    private void deleteOldImage() {
        deleteImage(mSaveImageDir);
        deleteImage(mSaveImageDir2);
    }

    /**
     * Deletes only an existing path; File.delete removes a file or an empty directory and returns
     * false otherwise.
     */
    private void deleteImage(String dir) {
        File dirFile = new File(dir);
        if (dirFile == null) {
            return;
        }
        if (dirFile.exists()) {
            dirFile.delete();
        }
    }
}
