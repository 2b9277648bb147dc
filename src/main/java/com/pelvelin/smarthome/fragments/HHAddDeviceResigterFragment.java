/*
 * Drives the last steps of adding a Wi-Fi device: the user first sees an icon panel, then a name
 * panel, and the name is checked locally and then for duplicates through
 * HHScenesAndDeviceNameHandler before the device is registered through AylaRegistration. Four
 * panels share one screen, and showView keeps exactly one of them visible and sets the matching
 * title. The order of calls matters: initViewValue builds mCandidate, and the name listener's
 * notExistName stores mSaveDeviceName and starts registration. On success, the chain runs through
 * notification setup, schedule clearing and renaming, then on to registerDeviceToServer, which
 * pushes either the IR setup screen or the success screen.
 */
package com.pelvelin.smarthome.fragments;

import android.Manifest;
import android.app.AlertDialog;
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
import android.util.Log;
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
import com.pelvelin.http.HHApiClient;
import com.pelvelin.http.bean.IotDeviceBean;
import com.pelvelin.smarthome.Constants;
import com.pelvelin.smarthome.HHErrorUtils;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.HHMenuHandler;
import com.pelvelin.smarthome.PelvelinApplicationHandler;
import com.pelvelin.smarthome.fragments.IrController.HHIrDeviceTypeFragment;
import com.pelvelin.smarthome.fragments.IrController.LogUtil;
import com.pelvelin.smarthome.fragments.adapters.HHVoiceControlWizardAdapter;
import com.pelvelin.smarthome.fragments.adapters.SelectDeviceType;
import com.pelvelin.smarthome.fragments.schedulehandler.ClearDeviceSchedule;
import com.pelvelin.smarthome.handler.SceneDefaultHandler;
import com.pelvelin.smarthome.util.CharacterUtils;
import com.pelvelin.smarthome.util.EmojiFilter;
import com.pelvelin.smarthome.util.ReplaceUtil;
import com.huihecloud.kookong_sdk.KookongConfig;
import com.sunvalley.sunhome.R;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//WiFi版本注册
public class HHAddDeviceResigterFragment extends HHSetImageFragment{
    private static final String LOG_TAG = "HHAddDeviceResigter";
    /**
     * Bundle keys written by newInstance and read back in onCreate; the DSN uses the literal key
     * "DEVICEDSN" instead of a constant.
     */
    private static final String SETUPTOKEN = "SETUPTOKEN";
    private static final String OEMMODEL = "OEMMODEL";

    /**
     * Stays null when onCreate returns early because the core or the device manager is missing.
     */
    private AylaRegistration _aylaRegistration;
    /**
     * Nothing in this class reassigns it, so readyRegisterDevice always takes its AP-mode branch
     * and builds a candidate.
     */
    private AylaDevice.RegistrationType _registrationType = AylaDevice.RegistrationType.APMode; //wifi方式，默认为AP模式
    private String mSetupToken;
    private String mOEMModel;
    /**
     * Set only in notExistName, after the duplicate check passes, and read later in the
     * registration success callback to rename the device.
     */
    private String mSaveDeviceName;

    /**
     * The four mutually exclusive panels toggled by showView.
     */
    private View mSetNameView;
    private View mSetImageView;
    private View mFailureView;
    private View mSuccesView;

    private TextView setnamerl_titletv;
    private TextView success_tipsTv;
    private TextView config_suceesstv;
    private EditText setnamerl_nameet;
    private Button setnamerl_nextBtn;
    private Button setImage_nextBtn;
    private Button failure_retrybtn;
    private TextView failure_showinfotv;

    private ListView voiceControlLv;
    private HHVoiceControlWizardAdapter mAdapter;
    private List<HHVoiceControlWizardAdapter.VoiceControlWizardBean> mVCWBeans;

    //语音帮助功能
    private final int MSG_UNSUPPORTDEVICE = 0;
    private final int MSG_GOTOVOICE = 1;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs the
     * fragment, so these messages and the delayed runnable from onClick run on that thread.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_UNSUPPORTDEVICE:{
                    msgHandlerUnSupportDevice();
                    break;
                }
                case MSG_GOTOVOICE:{
                    msgHandlerGotoVoiceGuide(msg.obj);
                    break;
                }
            }
        }
    };
    /**
     * Built by readyRegisterDevice only when the device is not yet in the device list;
     * registerDeviceHandler passes it to the SDK.
     */
    AylaRegistrationCandidate mCandidate;
    /**
     * Packs the setup token, DSN and OEM model into the arguments so they survive fragment
     * recreation; onCreate reads the token and model back.
     */
    public static HHAddDeviceResigterFragment newInstance(String setupToken,
                                                          String dsn,
                                                          String oemModel){
        HHAddDeviceResigterFragment frag = new HHAddDeviceResigterFragment();
        Bundle args = new Bundle();
        args.putString(SETUPTOKEN, setupToken);
        args.putString("DEVICEDSN", dsn);
        args.putString(OEMMODEL, oemModel);
        frag.setArguments(args);
        return frag;
    }
    //检测设备不支持
    private void msgHandlerUnSupportDevice(){
        // Switches to the failure panel first, then replaces its message with the
        // unsupported-device text.
        showView(mFailureView);
        failure_showinfotv.setText(R.string.CND_MSG_deviceSupported);
    }
    //跳转语音引导
    private void msgHandlerGotoVoiceGuide(Object obj){
        HHMainActivity.getInstance().msgHandlerGotoVoiceGuide(obj);
    }
    /**
     * Reads the registration object and the arguments, and clears old temporary photos. If the
     * core or its device manager is missing, it posts a pop back to the root on the main looper
     * rather than popping during creation, and returns before the arguments are read, leaving
     * mSetupToken and mOEMModel null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        AMAPCore core = AMAPCore.sharedInstance();
        if(core == null){
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    HHMainActivity.getInstance().popBackstackToRoot();
                }
            });
            return;
        }
        AylaDeviceManager deviceManager = core.getDeviceManager();
        if(deviceManager == null){
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    HHMainActivity.getInstance().popBackstackToRoot();
                }
            });
            return;
        }
        _aylaRegistration = deviceManager.getAylaRegistration();

        mSetupToken = getArguments().getString(SETUPTOKEN);
        mOEMModel = getArguments().getString(OEMMODEL);

        //删除相机拍摄的临时存储的图片
        deleteOldImage();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FRAGMENT_RESOURCE_ID = R.layout.hh_fragment_adddevice_register;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Binds the panels and buttons and starts on the icon panel. The voice-control button is
     * hidden, while the ignore and retry buttons are relabelled Skip and OK and both pop back to
     * root. The name listener registered here is removed in onDetach. initViewValue may switch
     * straight to the success panel.
     */
    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        mSetNameView = mView.findViewById(R.id.hh_fragment_adddevice_setname);
        mSetImageView = mView.findViewById(R.id.hh_fragment_adddevice_setimage);
        mFailureView = mView.findViewById(R.id.hh_fragment_adddevice_failure);
        mSuccesView = mView.findViewById(R.id.hh_fragment_adddevice_succes);
        setnamerl_titletv = (TextView) mView.findViewById(R.id.setnamerl_titletv);
        success_tipsTv = (TextView) mView.findViewById(R.id.success_tipsTv);
        config_suceesstv = (TextView) mView.findViewById(R.id.config_suceesstv);
        setnamerl_nameet = (EditText) mView.findViewById(R.id.setnamerl_nameet);
        setnamerl_nextBtn = (Button) mView.findViewById(R.id.setnamerl_nextBtn);
        setImage_nextBtn = (Button) mView.findViewById(R.id.setImage_nextBtn);
        failure_retrybtn = (Button) mView.findViewById(R.id.failure_retrybtn);
        failure_showinfotv = (TextView) mView.findViewById(R.id.failure_showinfotv);
        Button config_voiceControlBtn = (Button) mView.findViewById(R.id.config_voiceControlBtn);
        config_voiceControlBtn.setVisibility(View.GONE);
        Button config_ignoreBtn = (Button) mView.findViewById(R.id.config_ignoreBtn);
        config_ignoreBtn.setText(R.string.CND_BTN_skip);

        setnamerl_nextBtn.setOnClickListener(this);
        setImage_nextBtn.setOnClickListener(this);
        failure_retrybtn.setOnClickListener(this);
        config_voiceControlBtn.setOnClickListener(this);
        config_ignoreBtn.setOnClickListener(this);

        failure_retrybtn.setText(R.string.App_BTN_OK);

        //展示设置名称/照片视图
        showView(mSetImageView);
        String tips = SelectDeviceType.showCompleteTips(R.string.CND_text_showDeviceName, getContext());
        setnamerl_titletv.setText(tips);
        String successTips = SelectDeviceType.showCompleteTips(R.string.CND_text_successTips, getContext());
        success_tipsTv.setText(successTips);

        String voiceTips = SelectDeviceType.showCompleteTips(R.string.CND_text_successTipVoice, getContext());
        config_suceesstv.setText(voiceTips);

        HHScenesAndDeviceNameHandler.sharedInstance().addListener(iNameHandlerListeners);

        initViewValue();
        initVoiceView();

        // Hides the camera row, so the icon panel offers no camera option here.
        setimage_camerarl.setVisibility(View.GONE);
    }

    /**
     * Fills the list with two fixed assistant entries, type 1 for Alexa and type 2 for Google
     * Home, each with its companion-app package name. A tap shows the device list and then hands
     * the tapped bean to the activity's voice guide.
     */
    private void initVoiceView(){
        voiceControlLv = (ListView) mView.findViewById(R.id.config_voiceControllv);
        mVCWBeans = new ArrayList<>();
        HHVoiceControlWizardAdapter.VoiceControlWizardBean amazonBean = new HHVoiceControlWizardAdapter.VoiceControlWizardBean();
        amazonBean.setmVCWName("Amazon Alexa");
        amazonBean.setmVCWType(1);
        amazonBean.setmVCWResourceId(R.drawable.hh_icon_alexa);
        amazonBean.setmVCWPackage("com.amazon.dee.app");
        mVCWBeans.add(amazonBean);
        HHVoiceControlWizardAdapter.VoiceControlWizardBean googleBean = new HHVoiceControlWizardAdapter.VoiceControlWizardBean();
        googleBean.setmVCWName("Google Home");
        googleBean.setmVCWPackage("com.google.android.apps.chromecast.app");
        googleBean.setmVCWType(2);
        googleBean.setmVCWResourceId(R.drawable.hh_icon_google);
        mVCWBeans.add(googleBean);
        mAdapter = new HHVoiceControlWizardAdapter(getContext(), mVCWBeans);
        voiceControlLv.setAdapter(mAdapter);
        voiceControlLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Posted to the main looper before the message below, so the device list is
                // requested first.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        HHMainActivity.getInstance().showDeviceList();
                    }
                });

                HHVoiceControlWizardAdapter.VoiceControlWizardBean bean = mVCWBeans.get(position);

                Message msg = new Message();
                msg.what = MSG_GOTOVOICE;
                msg.obj = bean;
                // The zero delay still queues the message through mHandler. When mHandler also
                // runs on the main looper, it is handled after the runnable posted above.
                mHandler.sendMessageDelayed(msg, 0);
            }
        });
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with addListener in initView, so name-check results are not delivered after the
        // fragment leaves its activity.
        HHScenesAndDeviceNameHandler.sharedInstance().removeListener(iNameHandlerListeners);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Routes panel buttons. Next on the icon panel moves to the name panel, and Next on the name
     * panel hides the keyboard and starts the name check. IDs not matched here go to the
     * superclass handler.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.config_voiceControlBtn){
            HHMainActivity.getInstance().showDeviceList();
            // Queues onto mHandler from a worker thread with a 500 ms delay, so the voice-control
            // wizard opens after the device list has been shown.
            PelvelinApplicationHandler.FULL_TASK_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //跳转到语音控制向导
                            HHMenuHandler.handleVocieControlWizard(true);
                        }
                    }, 500);
                }
            });
        }else if(v.getId() == R.id.config_ignoreBtn){
            HHMainActivity.getInstance().popBackstackToRoot();
        }else if(v.getId() == R.id.failure_retrybtn){
            HHMainActivity.getInstance().popBackstackToRoot();
        }else if(v.getId() == R.id.setImage_nextBtn){
            showView(mSetNameView);
        }else if(v.getId() == R.id.setnamerl_nextBtn){
            //隐藏软键盘
            InputMethodManager inputManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
            }
            startRegisterDeviceHandler();
        }else{
            super.onClick(v);
        }
    }

    /**
     * Hides all four panels, shows vv, and picks the title from whichever panel is now visible.
     * The name panel is numbered step 6 and the icon panel step 5, while success and failure share
     * the complete-setup title with its placeholder replaced by an empty string. If vv is not one
     * of the four panels, all four stay hidden and the title is left unchanged.
     */
    private void showView(View vv){
        mSetNameView.setVisibility(View.GONE);
        mSetImageView.setVisibility(View.GONE);
        mFailureView.setVisibility(View.GONE);
        mSuccesView.setVisibility(View.GONE);
        vv.setVisibility(View.VISIBLE);

        if(mSetNameView.getVisibility() == View.VISIBLE){
            String title = ReplaceUtil.replaceValueByID(R.string.CND_text_deviceName, R.string.CND_text_step, 6, getContext());
            updateActionBarInfo(HHMainActivity.getInstance(), title);
        }else if(mSetImageView.getVisibility() == View.VISIBLE){
            String title = ReplaceUtil.replaceValueByID(R.string.CND_text_customizeIcon, R.string.CND_text_step, 5, getContext());
            updateActionBarInfo(HHMainActivity.getInstance(), title);
        }else if(mSuccesView.getVisibility() == View.VISIBLE){
            String title = ReplaceUtil.replaceValue(getString(R.string.CND_text_completeSetup), "");
            updateActionBarInfo(HHMainActivity.getInstance(), title);
        }else if(mFailureView.getVisibility() == View.VISIBLE){
            String title = ReplaceUtil.replaceValue(getString(R.string.CND_text_completeSetup), "");
            updateActionBarInfo(HHMainActivity.getInstance(), title);
        }
    }

    //初始化视图
    private void initViewValue(){
        AMAPCore core = AMAPCore.sharedInstance();
        if(core == null || core.getDeviceManager() == null){
            return;
        }
        AylaDevice device = core.getDeviceManager().deviceWithDSN(mDeviceDSN);
        if(device == null){
            //判断设备是否支持
            isSupportDevice();
        }else{
            //设备在列表中已经存在
            Constants.isNotNeedShowDialog = true;
            showView(mSuccesView);
            AylaLog.d(LOG_TAG, "rn: device [" + mDeviceDSN + "] already registered");
        }
    }

    /**
     * Only fills the default name and prepares the registration candidate.
     */
    private void isSupportDevice(){
        //显示默认设备名称
        showDefaultDeviceName();
        //准备注册设备
        readyRegisterDevice();
    }
    /**
     * Maps the OEM model to a localized default name. FloorLamp and Lamp share one string, and any
     * other type leaves the name empty so the generic SelectDeviceType name is used. For example,
     * a model that maps to Plug2 gets the smart-plug-2 text.
     */
    private void showDefaultDeviceName(){
        String name = "";
        OEMInfo.HHDeviceType type = OEMInfo.HHDeviceType.None;
        OEMInfo.HHDeviceType deviceType = OEMInfo.deviceTypeFromOEMMode(mOEMModel);
        switch (deviceType){
            case Plug:
                name = getContext().getString(R.string.CND_text_smartPlug);
                break;
            case Plug2:
                name = getContext().getString(R.string.CND_text_smartPlug2);
                break;
            case FloorLamp:
                name = getContext().getString(R.string.CND_text_floorLamp);
                break;
            case Lamp:
                name = getContext().getString(R.string.CND_text_floorLamp);
                break;
            case Socket:
                name = getContext().getString(R.string.CND_text_smartSocket);
                break;
            case WallSwitch:
                name = getContext().getString(R.string.CND_text_wallSwitch);
                break;
            //加湿器
            case Humidifier:
                name = getContext().getString(R.string.CND_text_Humidifier);
                break;
        }
        if(name.equals("")){
            name = SelectDeviceType.selectDeviceName(SelectDeviceType.SDT, getContext());
        }
        setnamerl_nameet.setText(name);
    }
    /**
     * Builds the candidate from the DSN alone; the setup token, type and location are added in
     * registerCandidate.
     */
    private void readyRegisterDevice(){
        //-------------------注册----------------------
        if(_registrationType == AylaDevice.RegistrationType.APMode){
            mCandidate = new AylaRegistrationCandidate();
            mCandidate.setDsn(mDeviceDSN);
        }
    }
    /**
     * Registration is asynchronous: this only validates the name, and the flow continues in the
     * listener's notExistName.
     */
    private void startRegisterDeviceHandler(){
        checkDeviceName();
    }
    /**
     * Passes a null registration token, so registerCandidate takes the setup-token branch.
     */
    private void registerDeviceHandler(){
        registerCandidate(mCandidate, mDeviceDSN, AylaDevice.RegistrationType.APMode, null);
    }

    /**
     * Fills in the candidate and calls the SDK. A non-null registration token takes precedence.
     * Otherwise the stored setup token is used when the DSN matches or the mode is AP. The phone's
     * location is attached only when both location permissions are granted. Without them,
     * permission is requested, but registration still goes ahead without coordinates.
     */
    private void registerCandidate(AylaRegistrationCandidate candidate,
                                   String deviceDSN,
                                   AylaDevice.RegistrationType registrationType,
                                   String registrationToken) {
        if (registrationToken != null) {
            // Use the specified token to vend a token to the new device
            candidate.setRegistrationToken(registrationToken);
        } else if (TextUtils.equals(deviceDSN, candidate.getDsn()) ||
                registrationType == AylaDevice.RegistrationType.APMode) {
            candidate.setSetupToken(mSetupToken);
        }
        candidate.setRegistrationType(registrationType);

        if(ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
           && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            //obtain the location of the user's mobile phone and pass it to the registration device parameters
            LocationManager locationMgr = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            // Walks every provider and uses the first cached last-known fix; no fresh fix is
            // requested, so coordinates are left unset when no provider has one. A latitude of
            // 31.2 is sent as the string "31.2".
            List<String> providers = locationMgr.getAllProviders();
            for (String provider : providers) {
                Location location = locationMgr.getLastKnownLocation(provider);
                if(location != null){
                    String lat = String.valueOf(location.getLatitude());
                    String lng = String.valueOf(location.getLongitude());
                    candidate.setLatitude(lat);
                    candidate.setLongitude(lng);
                    break;
                }
            }
        }else{
            requestScanPermissions();
        }
        //调用sdk注册wifi
        _aylaRegistration.registerCandidate(candidate,
                new Response.Listener<AylaDevice>() {
                    @Override
                    public void onResponse(final AylaDevice response) {
                        // The wait dialog was opened in checkDeviceName before the duplicate-name
                        // check.
                        dismissWaitDialog();
                        // create notification helper for the new device
                        DeviceNotificationHelper notificationHelper =
                                new DeviceNotificationHelper(response);
                        notificationHelper.initializeNewDeviceNotifications(new DeviceNotificationHelper.DeviceNotificationHelperListener() {
                            @Override
                            public void newDeviceUpdated(AylaDevice device, AylaError error) {
                                dismissWaitDialog();
                                // On a notification setup error, the device list is refetched so
                                // that the deviceWithDSN lookups below can find the new device.
                                if (error != null) {
                                    AMAPCore.sharedInstance().getDeviceManager().fetchDevices();
                                }
                                // Schedule clearing runs on a worker thread in parallel with the
                                // rename chain, and the rename chain ends in
                                // registerDeviceToServer.
                                Constants.isNotNeedShowDialog = true;
                                //清除设备定时
                                clearDeviceSchedule(response.getDsn());
                                //更新设备名称
                                changeDeviceName(mSaveDeviceName, response.getDsn());
                            }
                        });
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        // Registration failure shows a dialog but leaves the current panel as it
                        // is, so the user can press Next again.
                        dismissWaitDialog();
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setIcon(R.drawable.icon_sunhome);
                        builder.setTitle(R.string.CND_MSG_error);
                        builder.setMessage(R.string.CND_MSG_regFailed);
                        builder.setPositiveButton(R.string.App_BTN_OK, null);
                        builder.show();
                    }
                });
    }

    //注册设备
    private void registerIotDevice(AylaDevice ayladevice){
        IotDeviceBean iotDeviceBean = new IotDeviceBean(
                ayladevice.getDsn(),
                ayladevice.getModel(),
                ayladevice.getSwVersion(),
                AMAPCore.sharedInstance().getCurrentUser().getEmail(),
                "2.0.0",
                "null");
        HHApiClient.getInstance().registerIotDevice(iotDeviceBean).subscribe(new Consumer<IotDeviceBean>() {
            @Override
            public void accept(IotDeviceBean iotDeviceBean) throws Exception {
                //上传保存图片信息
                saveImageForDevice();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
                Log.v(LOG_TAG, throwable.getMessage());
            }
        });
    }

    //检测设备名称
    private void checkDeviceName(){
        String name = setnamerl_nameet.getText().toString().trim();
        if(name.length() > 32){
            Toast.makeText(getContext(), R.string.deviceDetail_MSG_deviceNameTips, Toast.LENGTH_SHORT).show();
        }else if(name.equals("")){
            Toast.makeText(getContext(), R.string.addConfig_text_enterDeviceName, Toast.LENGTH_SHORT).show();
            showView(mSetNameView);
        }else if(EmojiFilter.containsEmoji(name)){//过滤emoji和非法字符
            Toast.makeText(getContext(), R.string.deviceDetail_MSG_deviceNameTips, Toast.LENGTH_SHORT).show();
            showView(mSetNameView);
        } else if(CharacterUtils.isExistSpecialCharacters(name)) { //过滤emoji 和非法字符
            Toast.makeText(getContext(), R.string.deviceDetail_MSG_deviceNameTips, Toast.LENGTH_SHORT).show();
            showView(mSetNameView);
        }else{
            //检测设备名称是否重复
            HHMainActivity.getInstance().showWaitDialog(R.string.CND_MSG_registeringDeviceTitle, R.string.CND_MSG_registeringDeviceBody);
            // The wait dialog stays open until the listener reports a result, or until
            // registration finishes.
            HHScenesAndDeviceNameHandler.sharedInstance().startCheckName(name, iNameHandlerListeners);

        }
    }
    //检测名称是否重复结果
    HHScenesAndDeviceNameHandler.INameHandlerListeners iNameHandlerListeners = new HHScenesAndDeviceNameHandler.INameHandlerListeners() {
        @Override
        public void existSameName(String name, int type) {
            if(type == 100){
                dismissWaitDialog();
                Toast.makeText(getContext(),R.string.scenes_text_deviceNameExists, Toast.LENGTH_SHORT).show();
                showView(mSetNameView);
            }else if(type == 101){
                dismissWaitDialog();
                Toast.makeText(getContext(),R.string.scenes_text_sceneNameExists, Toast.LENGTH_SHORT).show();
                showView(mSetNameView);
            }else if(type == 102){
                dismissWaitDialog();
                Toast.makeText(getContext(),R.string.scenes_text_irDeviceNameExists, Toast.LENGTH_SHORT).show();
                showView(mSetNameView);
            }
        }

        @Override
        public void notExistName(String name) {
            // Must be stored before registering, because the success callback renames the device
            // to this value.
            mSaveDeviceName = name;
            //名称可以使用
            registerDeviceHandler();
        }

        @Override
        public void networkError(String msg) {
            dismissWaitDialog();
            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
        }
    };

    //更新情景设备名称
    private void updateSceneDeviceName(final String name, final String dsn){
        SceneDefaultHandler.getInstance().updateSceneDeviceName(dsn, name);
    }
    //成功关联到服务器
    private void registerDeviceToServer(final String dsn){
        showView(mSuccesView);
        AMAPCore core = AMAPCore.sharedInstance();
        AylaDeviceManager deviceManager = core.getDeviceManager();
        AylaDevice mDevice =  deviceManager.deviceWithDSN(dsn);

        if(mDevice == null){
            HHMainActivity.getInstance().pushFragment(HHAddDeviceSuccessFragment.newInstance("", false, false, ""));
        }else{
            ViewModel viewModel = core.getSessionParameters().viewModelProvider.viewModelForDevice(mDevice);
            if(OEMInfo.deviceTypeFromOEMMode(mDevice.getOemModel()) == OEMInfo.HHDeviceType.IrController){
                //初始化酷控
                if(!KookongConfig.init(getContext(), false, viewModel.getDevice().getDsn())){
                    LogUtil.e("酷控初始化异常");
                }
                Constants.isAddDeviceGoIR = true;
                if(AMAPCore.sharedInstance().getCurrentUser() != null){
                    registerIotDevice(viewModel.getDevice());
                }
                HHMainActivity.getInstance().pushFragment(HHIrDeviceTypeFragment.newInstance(viewModel));
            }else{
                if(AMAPCore.sharedInstance().getCurrentUser() != null){
                    registerIotDevice(viewModel.getDevice());
                }
                HHMainActivity.getInstance().pushFragment(HHAddDeviceSuccessFragment.newInstance("", false, false, mDevice.getDsn()));
            }
        }
    }

    /**
     * Renames the device through the SDK. Success or failure both continue to
     * registerDeviceToServer, so a failed rename only shows a toast. A device missing from the
     * list skips the rename and the scene update.
     */
    private void changeDeviceName(final String name, final String dsn){
        AMAPCore core = AMAPCore.sharedInstance();
        AylaDeviceManager deviceManager = core.getDeviceManager();
        AylaDevice mDevice =  deviceManager.deviceWithDSN(dsn);
        if(mDevice == null){
            registerDeviceToServer(dsn);
            return;
        }
        ViewModel viewModel = core.getSessionParameters().viewModelProvider.viewModelForDevice(mDevice);

        Map<String, String> map  = new HashMap<>();
        map.put("productName", name);
        viewModel.getDevice().updateProductName(name, new Response.Listener<AylaAPIRequest.EmptyResponse>() {
            @Override
            public void onResponse(AylaAPIRequest.EmptyResponse response) {
                //修改情景列表中的名称
                updateSceneDeviceName(name, dsn);
                //设备成功关联到服务器
                registerDeviceToServer(dsn);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                Toast.makeText(HHMainActivity.getInstance(), HHErrorUtils.getUserMessage(getContext(), error, R.string.change_name_fail), Toast.LENGTH_LONG).show();
                registerDeviceToServer(dsn);
            }
        });
    }

    //清除设备定时
    private void clearDeviceSchedule(final String dsn){
        PelvelinApplicationHandler.FULL_TASK_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                AMAPCore core = AMAPCore.sharedInstance();
                AylaDeviceManager deviceManager = core.getDeviceManager();
                AylaDevice mDevice =  deviceManager.deviceWithDSN(dsn);
                if(mDevice == null){
                    return;
                }
                ViewModel viewModel = core.getSessionParameters().viewModelProvider.viewModelForDevice(mDevice);

                ClearDeviceSchedule clearDeviceSchedule = new ClearDeviceSchedule(viewModel.getDevice());
                clearDeviceSchedule.startClearSchedule();
            }
        });
    }


    @Override
    protected void obtainImageInfo() {
        super.obtainImageInfo();
    }

    //删除已存在的临时图片
    private void deleteOldImage(){
        deleteImage(mSaveImageDir);
        deleteImage(mSaveImageDir2);
    }
    /**
     * Deletes the file at the path only when it exists.
     */
    private void deleteImage(String path){
        //删除已存在的图片
        File fff = new File(path);
        if(fff == null){
            return;
        }
        if(fff.exists()){
            fff.delete();
        }

    }


}
