/*
 * Guides the user through the last steps of adding a device: pick an icon, enter a name, then
 * register the device through the Ayla registration API and show a success or failure panel. The
 * setup token and OEM model come from the arguments packed by newInstance and are read in
 * onCreate. The icon panel's next button saves the image and reveals the name panel. The name
 * panel's next button validates the name, asks the shared name handler whether it is taken, and
 * registers only when the listener reports notExistName. A successful registration renames the
 * device, sets up notifications, clears its schedules and shows the success panel.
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
import android.widget.Button;
import android.widget.EditText;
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
import com.pelvelin.smarthome.fragments.adapters.SelectDeviceType;
import com.pelvelin.smarthome.fragments.schedulehandler.ClearDeviceSchedule;
import com.pelvelin.smarthome.handler.SceneDefaultHandler;
import com.pelvelin.smarthome.util.CharacterUtils;
import com.pelvelin.smarthome.util.EmojiFilter;
import com.pelvelin.smarthome.util.ReplaceUtil;
import com.sunvalley.sunhome.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 旧设备的配网流程
 */
public class HHAddDeviceResigterOldFragment extends HHSetImageFragment {

    // SETUP TOKEN Key
    private static final String SETUPTOKEN = "SETUPTOKEN";
    private static final String LOG_TAG = "HHAddDeviceResigterFragment";
    private static final String OEMMODEL="OEMMODEL";

    /**
     * Obtained from the device manager in onCreate and used by registerCandidate; stays null when
     * onCreate returns early because the core or its device manager is missing.
     */
    private AylaRegistration _aylaRegistration;
    /**
     * Fixed to APMode here; readyRegisterDevice builds mCandidate only in this mode, so mCandidate
     * depends on this value.
     */
    private AylaDevice.RegistrationType _registrationType = AylaDevice.RegistrationType.APMode;

    private Button setnamerl_nextBtn;
    private Button setImage_nextBtn;
    private Button failure_retrybtn;
    private TextView failure_showinfotv;

    private EditText setnamerl_nameet;

    /**
     * The four panels below are switched by showView, which keeps one of them visible at a time.
     */
    private View mFailureView;
    private View mSetNameView;
    private View mSuccesView;
    /**
     * Read from the arguments in onCreate and copied into the candidate by registerCandidate when
     * no registration token is given.
     */
    private String mSetupToken;
    /**
     * Set only by notExistName, once the name check has passed; passed to changeDeviceName after
     * registration succeeds.
     */
    private String mSaveDeviceName;

    private View mSetImageView;
    /**
     * Mapped to a device type by showDefaultDeviceName to choose the default name shown in the
     * name field.
     */
    private String mOEMModel;

    /**
     * Created by readyRegisterDevice; stays null when initViewValue finds the device already
     * registered and goes straight to the success panel.
     */
    AylaRegistrationCandidate mCandidate;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them;
     * arguments travel through the Bundle set in newInstance instead.
     */
    public HHAddDeviceResigterOldFragment() {
    }

    /**
     * MSG code
     */
    private final int MSG_UNSUPPORTDEVICE = 0;

    /**
     * Handler msg center
     */
    Handler mHandler = new Handler() {
        // Created without an explicit Looper, so it is bound to the thread that constructs the
        // fragment; onClick uses it to move delayed work from the executor back onto that thread.
        @Override
        public void handleMessage(Message msg) {
            // MSG_UNSUPPORTDEVICE (0) is the only code handled; any other message is ignored.
            if (msg.what == MSG_UNSUPPORTDEVICE) {
                msgHandlerUnSupportDevice();
            }
        }
    };

    /**
     * show the not support ui
     */
    private void msgHandlerUnSupportDevice() {
        // Called before the text is set, so the failure panel becomes the only visible one and the
        // step title is updated.
        showView(mFailureView);
        failure_showinfotv.setText(R.string.CND_MSG_deviceSupported);
    }

    /**
     * The DSN goes in under the literal key "DEVICEDSN"; onCreate reads back only SETUPTOKEN and
     * OEMMODEL.
     */
    public static HHAddDeviceResigterOldFragment newInstance(String deviceSetupToken,String deviceDSN,String oemModel) {
        HHAddDeviceResigterOldFragment registerFragment = new HHAddDeviceResigterOldFragment();
        Bundle bundle = new Bundle();
        bundle.putString(SETUPTOKEN, deviceSetupToken);
        bundle.putString("DEVICEDSN", deviceDSN);
        bundle.putString(OEMMODEL,oemModel);
        registerFragment.setArguments(bundle);
        return registerFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        AMAPCore amapCore = AMAPCore.sharedInstance();
        // When the core singleton is missing, going back to the root is posted to the main looper
        // rather than run here, so it happens after onCreate returns; returning early leaves
        // _aylaRegistration, mSetupToken and mOEMModel null.
        if (amapCore == null) {
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override public void run() {
                    HHMainActivity.getInstance().popBackstackToRoot();
                }
            });
            return;
        }

        AylaDeviceManager deviceManager = amapCore.getDeviceManager();
        if (deviceManager == null) {
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override public void run() {
                    HHMainActivity.getInstance().popBackstackToRoot();
                }
            });
            return;
        }

        // Runs only after both null checks pass, so the registration object and arguments are read
        // only when the device manager exists.
        _aylaRegistration = deviceManager.getAylaRegistration();
        mSetupToken = getArguments().getString(SETUPTOKEN);
        mOEMModel=getArguments().getString(OEMMODEL);
        // Removes image files left at the superclass's two save paths before this setup flow
        // starts.
        deleteOldImage();
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {

        // The layout id is assigned before delegating to the superclass's onCreateView.
        FRAGMENT_RESOURCE_ID = R.layout.hh_fragment_adddevice_register;

        View v = super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

    @Override protected void initView(View view) {
        super.initView(view);

        mSetNameView = mView.findViewById(R.id.hh_fragment_adddevice_setname);
        mSetImageView = mView.findViewById(R.id.hh_fragment_adddevice_setimage);
        mFailureView = mView.findViewById(R.id.hh_fragment_adddevice_failure);
        mSuccesView = mView.findViewById(R.id.hh_fragment_adddevice_succes);

        setnamerl_nameet = (EditText) mView.findViewById(R.id.setnamerl_nameet);
        setnamerl_nextBtn = (Button) mView.findViewById(R.id.setnamerl_nextBtn);
        setImage_nextBtn = (Button) mView.findViewById(R.id.setImage_nextBtn);

        /**
         * 操作失败界面
         */
        failure_retrybtn = (Button) mView.findViewById(R.id.failure_retrybtn);
        failure_showinfotv = (TextView) mView.findViewById(R.id.failure_showinfotv);

        /**
         * 配置成功后的控件
         */
        Button succes_voiceControlBtn = (Button) mView.findViewById(R.id.config_voiceControlBtn);
        Button succes_ignoreBtn = (Button) mView.findViewById(R.id.config_ignoreBtn);

        //绑定事件
        setnamerl_nextBtn.setOnClickListener(this);
        setImage_nextBtn.setOnClickListener(this);
        failure_retrybtn.setOnClickListener(this);
        succes_voiceControlBtn.setOnClickListener(this);
        succes_ignoreBtn.setOnClickListener(this);

        // The failure panel's button is relabelled OK; onClick treats it as a way back to the
        // root, not as a retry.
        failure_retrybtn.setText(R.string.App_BTN_OK);

        // 初始化UI
        showView(mSetImageView);

        // The same listener object is also passed directly to startCheckName; it is removed again
        // in onDetach.
        HHScenesAndDeviceNameHandler.sharedInstance().addListener(iNameHandlerListeners);

        initViewValue();
    }

    @Override public void onDetach() {
        super.onDetach();
        // Unregisters from the shared name handler so the singleton no longer calls back into this
        // fragment after it is detached.
        HHScenesAndDeviceNameHandler.sharedInstance().removeListener(iNameHandlerListeners);
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override public void onClick(View view) {

        // Voice control: switches to the device list, then opens the voice-control wizard.
        if (view.getId() == R.id.config_voiceControlBtn) {//mSuccesView 中 语音控制 按钮
            HHMainActivity.getInstance().showDeviceList();

            //到语言控制界面
            PelvelinApplicationHandler.FULL_TASK_EXECUTOR.execute(new Runnable() {
                @Override public void run() {
                    //延时展示语音授权闪屏
                    mHandler.postDelayed(new Runnable() {
                        @Override public void run() {
                            HHMenuHandler.handleVocieControlWizard(true);
                        }
                    }, 500);
                }
            });
        } else if (view.getId() == R.id.config_ignoreBtn) {//mSuccesView 中 完成 按钮
            HHMainActivity.getInstance().popBackstackToRoot();
        } else if (view.getId() == R.id.failure_retrybtn) {//出现错误界面时的 删除该界面按钮
            HHMainActivity.getInstance().popBackstackToRoot();
        } else if (view.getId() == R.id.setImage_nextBtn) {
            // The image is saved before the name panel is shown, so leaving the icon step always
            // stores the chosen icon.
            saveImageForDevice();
            showView(mSetNameView);
        } else if (view.getId() == R.id.setnamerl_nextBtn) {
            // The keyboard is hidden before validation, which may show toasts or a wait dialog.
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
            }
            startRegisterDeviceHandler();
        } else {
            super.onClick(view);
        }
    }

    /**
     * Hides all four panels, shows the given one, and then sets the action-bar title from
     * whichever panel is visible: icon is step 5, name is step 6, and success or failure is step
     * 7. A view that is not one of the four leaves the title unchanged.
     */
    private void showView(View hh_fragment_showView) {
        mSetNameView.setVisibility(View.GONE);
        mSetImageView.setVisibility(View.GONE);
        mFailureView.setVisibility(View.GONE);
        mSuccesView.setVisibility(View.GONE);

        hh_fragment_showView.setVisibility(View.VISIBLE);
        if (mSetNameView.getVisibility() == View.VISIBLE) {

            // ReplaceUtil combines the panel's title string with the step-number string, here
            // using step 6.
            String actionBarTitle = ReplaceUtil.replaceValueByID(R.string.CND_text_deviceName, R.string.CND_text_step, 6, getContext());
            updateActionBarInfo(HHMainActivity.getInstance(), actionBarTitle);

        } else if (mSetImageView.getVisibility() == View.VISIBLE) {

            String actionBarTitle = ReplaceUtil.replaceValueByID(R.string.CND_text_customizeIcon, R.string.CND_text_step, 5, getContext());
            updateActionBarInfo(HHMainActivity.getInstance(), actionBarTitle);

        } else if (mSuccesView.getVisibility() == View.VISIBLE) {

            String actionBarTitle = ReplaceUtil.replaceValueByID(R.string.CND_text_completeSetup, R.string.CND_text_step, 7, getContext());
            updateActionBarInfo(HHMainActivity.getInstance(), actionBarTitle);

        } else if (mFailureView.getVisibility() == View.VISIBLE) {

            String actionBarTitle = ReplaceUtil.replaceValueByID(R.string.CND_text_completeSetup, R.string.CND_text_step, 7, getContext());
            updateActionBarInfo(HHMainActivity.getInstance(), actionBarTitle);
        }
    }

    @Override
    protected void obtainImageInfo() {
        super.obtainImageInfo();
    }

    /**
     * 初始化设备信息
     */
    private void initViewValue() {
        // A non-null lookup means the device manager already holds this DSN, so naming and
        // registration are skipped and the success panel is shown.
        if (AMAPCore.sharedInstance().getDeviceManager().deviceWithDSN(mDeviceDSN) == null) {
            isSupportDevice();
        } else {
            // Set on this path and again after a successful registration.
            Constants.isNotNeedShowDialog = true;
            showView(mSuccesView);
            AylaLog.d(LOG_TAG, "rn: device [" + mDeviceDSN + "] already registered");
        }
    }

    /**
     * check the device is support
     */
    private void isSupportDevice() {
        // Fills in a default name first, then builds the candidate that the name step will later
        // register.
        showDefaultDeviceName();
        readyRegisterDevice();
    }

    private void showDefaultDeviceName() {

        String deviceName = "";
        OEMInfo.HHDeviceType deviceCode = OEMInfo.HHDeviceType.None;

        // The initial None is replaced by the type mapped from the OEM model read in onCreate.
        deviceCode = OEMInfo.deviceTypeFromOEMMode(mOEMModel);

        switch(deviceCode){
            case Plug: {
                deviceName = getContext().getString(R.string.CND_text_smartPlug);
            } break;
            case Plug2: {
                deviceName = getContext().getString(R.string.CND_text_smartPlug2);
            } break;
            // Lamp and FloorLamp both get the floor-lamp string.
            case Lamp: {
                deviceName = getContext().getString(R.string.CND_text_floorLamp);
            } break;

            case FloorLamp:{
                deviceName = getContext().getString(R.string.CND_text_floorLamp);
            } break;

            case Socket:{
                deviceName = getContext().getString(R.string.CND_text_smartSocket);
            } break;

            case WallSwitch:{
                deviceName = getContext().getString(R.string.CND_text_wallSwitch);
            } break;

            case Humidifier:{
                deviceName = getContext().getString(R.string.CND_text_Humidifier);
            } break;

            default:    break;
        }

        // Types not handled in the switch, including None, leave the name empty, so a name from
        // SelectDeviceType is used instead.
        if (deviceName.equals("")) {//未知设备设置为随机产生的默认设备名称
            deviceName = SelectDeviceType.selectDeviceName(SelectDeviceType.SDT, getContext());
        }

        setnamerl_nameet.setText(deviceName);
    }

    private void readyRegisterDevice() {
        // Only APMode creates a candidate; in any other mode mCandidate would stay null.
        if (_registrationType == AylaDevice.RegistrationType.APMode) {
            mCandidate = new AylaRegistrationCandidate();
            mCandidate.setDsn(mDeviceDSN);
        }
    }

    private void startRegisterDeviceHandler() {
        // Only validation happens here; registration continues asynchronously from the name
        // listener's notExistName.
        checkDeviceName();
    }

    /**
     * step 2
     */
    private void registerDeviceHandler() {
        // Passes a null registration token, so registerCandidate takes the setup-token branch.
        registerCandidate(mCandidate, mDeviceDSN, AylaDevice.RegistrationType.APMode, null);
    }

    private void registerCandidate(final AylaRegistrationCandidate candidate, String DSN,
                           AylaDevice.RegistrationType registrationType, String registrationToken) {
        // A registration token takes precedence. Otherwise the setup token is applied when the DSN
        // matches the candidate's or the mode is APMode; from registerDeviceHandler both
        // conditions hold, because the candidate's DSN was set from mDeviceDSN.
        if (registrationToken != null) {
            candidate.setRegistrationToken(registrationToken);
        } else if (TextUtils.equals(DSN, candidate.getDsn()) ||
                registrationType == AylaDevice.RegistrationType.APMode) {
            candidate.setSetupToken(mSetupToken);
        }

        candidate.setRegistrationType(registrationType);
        // Coordinates are attached only when both location permissions are granted; otherwise
        // permissions are requested, and registration still proceeds below without coordinates.
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);//低精度
            // The providers are walked in list order, and the first one with a cached last
            // location supplies the coordinates.
            List<String> providerList = lm.getAllProviders();
            // 取第一个有最近位置的 provider
            for (String provider : providerList) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null) {
                    // Stored as decimal strings; for example, a latitude of 31.2 becomes "31.2".
                    candidate.setLatitude(String.valueOf(location.getLatitude()));
                    candidate.setLongitude(String.valueOf(location.getLongitude()));
                    break;
                }
            }
        } else {
            requestScanPermissions();
        }

        _aylaRegistration.registerCandidate(candidate, new Response.Listener<AylaDevice>() {
            @Override
            public void onResponse(final AylaDevice newDevice) {

                // The wait dialog is closed here on success and closed again in newDeviceUpdated.
                dismissWaitDialog();
                DeviceNotificationHelper deviceNotificationHelper = new DeviceNotificationHelper(newDevice);
                deviceNotificationHelper
                        .initializeNewDeviceNotifications(new DeviceNotificationHelper.DeviceNotificationHelperListener() {
                            @Override
                            public void newDeviceUpdated(AylaDevice device, AylaError error) {
                                dismissWaitDialog();
                                // A notification setup error only triggers a device-list refresh;
                                // the success panel is shown either way.
                                if (error != null) {
                                    AMAPCore amapCore = AMAPCore.sharedInstance();
                                    AylaDeviceManager deviceManager = amapCore.getDeviceManager();
                                    deviceManager.fetchDevices();
                                }
                                showView(mSuccesView);
                                Constants.isNotNeedShowDialog = true;
                                // Schedules are cleared on a background executor, looked up by the
                                // DSN returned from registration.
                                clearDeviceSchedule(newDevice.getDsn());
                            }
                        });
                // The rename starts right after notification setup begins and does not wait for
                // its callback.
                changeDeviceName(mSaveDeviceName, newDevice.getDsn());
            }
        }, new ErrorListener() {
            @Override public void onErrorResponse(AylaError rnError) {

                // On failure the user sees a toast and stays on the name panel, so pressing next
                // again reruns the check and reuses the same candidate.
                dismissWaitDialog();
                AylaLog.e(LOG_TAG, "failed to registerCandidate." + rnError);
                Toast.makeText(getActivity(),
                               HHErrorUtils.getUserMessage(getContext(), rnError, R.string.error_register_candidate),
                               Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * step1 check value
     */
    private void checkDeviceName() {

        // The name is trimmed before all checks; for example, "  Lamp  " is checked as "Lamp".
        String setDeviceName = setnamerl_nameet.getText().toString().trim();

        // Checks run in this order: longer than 32 characters (a 33-character name fails), empty,
        // contains emoji, contains special characters. Each failure shows a toast and returns
        // before the wait dialog appears.
        if (setDeviceName.length() > 32) {
            Toast.makeText(getContext(), R.string.deviceDetail_MSG_deviceNameTips, Toast.LENGTH_SHORT).show();
            return;
        }

        if (setDeviceName.equals("")) {
            Toast.makeText(getContext(), R.string.addConfig_text_enterDeviceName, Toast.LENGTH_SHORT).show();
            showView(mSetNameView);
            return;
        }

        if (EmojiFilter.containsEmoji(setDeviceName)) {
            Toast.makeText(getContext(), R.string.deviceDetail_MSG_deviceNameTips, Toast.LENGTH_SHORT).show();
            showView(mSetNameView);
            return;
        }
        if (CharacterUtils.isExistSpecialCharacters(setDeviceName)) {
            Toast.makeText(getContext(), R.string.deviceDetail_MSG_deviceNameTips, Toast.LENGTH_SHORT).show();
            showView(mSetNameView);
            return;
        }

        //check exist same name
        HHMainActivity.getInstance().showWaitDialog(R.string.registering_device_title, R.string.registering_device_body);
        //核对并注册设备名
        // scenes and device name together function
        HHScenesAndDeviceNameHandler.sharedInstance().startCheckName(setDeviceName, iNameHandlerListeners);
    }

    /**
     * Register device name repeat
     */
    HHScenesAndDeviceNameHandler.INameHandlerListeners iNameHandlerListeners = new HHScenesAndDeviceNameHandler.INameHandlerListeners() {
        // Only the three codes 100, 101 and 102 are handled; each closes the dialog, names the
        // clash and returns to the name panel.
        @Override public void existSameName(String getName, int type) {
            // 100: 设备名, 101: 场景名, 102: 红外设备名
            if (type == 100) {
                dismissWaitDialog();
                Toast.makeText(getContext(), R.string.scenes_text_deviceNameExists, Toast.LENGTH_SHORT).show();
                showView(mSetNameView);
            } else if (type == 101) {
                dismissWaitDialog();
                Toast.makeText(getContext(), R.string.scenes_text_sceneNameExists, Toast.LENGTH_SHORT).show();
                showView(mSetNameView);
            } else if (type == 102) {
                dismissWaitDialog();
                Toast.makeText(getContext(), R.string.scenes_text_irDeviceNameExists, Toast.LENGTH_SHORT).show();
                showView(mSetNameView);
            }
        }

        // The free name is kept for the rename after registration, and registration starts while
        // the wait dialog is still showing.
        @Override public void notExistName(String getname) {
            mSaveDeviceName = getname;
            registerDeviceHandler();
        }

        // A network error closes the dialog and shows the handler's message; no registration is
        // attempted.
        @Override public void networkError(String message) {
            dismissWaitDialog();
            Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * 修改场景中的设备名
     *
     * @param newProdcutName
     */
    private void updateSceneDeviceName(String newProdcutName, String dsn) {
        // Keeps device names stored in scenes in step with the new product name.
        SceneDefaultHandler.getInstance().updateSceneDeviceName(dsn, newProdcutName);
    }

    /**
     * Change device name
     */
    private void changeDeviceName(final String newDeviceName, final String dsn) {

        final AMAPCore amapCore = AMAPCore.sharedInstance();
        AylaDevice entryDevice = amapCore.getDeviceManager().deviceWithDSN(dsn);
        ViewModel mViewSelectDevice = amapCore.getSessionParameters().viewModelProvider.viewModelForDevice(entryDevice);

        HashMap<String, String> map = new HashMap<>();
        map.put("productName", newDeviceName);

        // The rename goes through the device held by the view model for this DSN. Scenes are
        // updated only after the server accepts the new name; on error a toast is shown on the
        // main activity.
        mViewSelectDevice.getDevice().updateProductName(newDeviceName, new Response.Listener<AylaAPIRequest.EmptyResponse>() {
            @Override
            public void onResponse(AylaAPIRequest.EmptyResponse response) {

                //自动对相关场景的设备名称进行更改
                updateSceneDeviceName(newDeviceName, dsn);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {

                Toast.makeText(HHMainActivity.getInstance(),
                               HHErrorUtils.getUserMessage(getContext(), error, R.string.change_name_fail),
                               Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 清空设备的计划任务
     */
    private void clearDeviceSchedule(final String dsn) {
        // The device lookup and schedule clearing both run on the executor thread, off the UI
        // thread.
        PelvelinApplicationHandler.FULL_TASK_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {

                final AMAPCore amapCore = AMAPCore.sharedInstance();
                AylaDevice entryDevice = amapCore.getDeviceManager().deviceWithDSN(dsn);
                ViewModel mViewSelectDevice = amapCore.getSessionParameters().viewModelProvider.viewModelForDevice(entryDevice);

                new ClearDeviceSchedule(mViewSelectDevice.getDevice()).startClearSchedule();

            }
        });
    }

    private void deleteOldImage() {
        // Both image paths come from the superclass fields.
        deleteImage(mSaveImageDir);
        deleteImage(mSaveImageDir2);
    }

    private void deleteImage(String imgDir) {

        File file = new File(imgDir);
        if (file == null) return;
        // The file is deleted only if it exists.
        if (file.exists()) {
            file.delete();
        }
    }

}
