/*
 * Runs the final step of adding a device. It parses the MAC and DSN arguments, finds the device as
 * a registration candidate, has the user name it, registers it with the cloud service and then
 * opens a success screen. There are two paths. The same-LAN path polls for a candidate after a
 * pause. The AP-mode path first confirms that the device has reached the service, using a setup
 * token taken from the arguments. Search and confirmation results are posted as message codes to
 * mHandler, and its handleMessage switches the panels. The name is checked through the shared name
 * handler, whose notExistName callback starts registration; notification setup, schedule clearing
 * and a rename follow.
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
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.mitenia.agilelink.MainActivity;
import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.agilelink.framework.DeviceNotificationHelper;
import com.mitenia.agilelink.framework.Logger;
import com.mitenia.agilelink.framework.ViewModel;
import com.mitenia.aylasdk.AylaAPIRequest;
import com.mitenia.aylasdk.AylaDevice;
import com.mitenia.aylasdk.AylaLog;
import com.mitenia.aylasdk.error.AylaError;
import com.mitenia.aylasdk.error.ErrorListener;
import com.mitenia.aylasdk.setup.AylaRegistration;
import com.mitenia.aylasdk.setup.AylaRegistrationCandidate;
import com.mitenia.aylasdk.setup.AylaSetup;
import com.mitenia.aylasdk.setup.AylaSetupDevice;
import com.mitenia.aylasdk.util.ObjectUtils;
import com.pelvelin.OEMInfo;
import com.pelvelin.smarthome.Constants;
import com.pelvelin.smarthome.HHErrorUtils;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.HHMenuHandler;
import com.pelvelin.smarthome.PelvelinApplicationHandler;
import com.pelvelin.smarthome.fragments.schedulehandler.ClearDeviceSchedule;
import com.pelvelin.smarthome.handler.SceneDefaultHandler;
import com.pelvelin.smarthome.logmanage.HHLog;
import com.pelvelin.smarthome.util.CharacterUtils;
import com.pelvelin.smarthome.util.EmojiFilter;
import com.pelvelin.smarthome.util.KeybordS;
import com.sunvalley.sunhome.R;

import java.util.HashMap;
import java.util.List;

/**
 * Per-setup state (retry counters, candidates, tokens and the parsed AP-mode fields) lives in
 * instance fields, so one instance serves one device setup. The search counter is reset in
 * onCreateView and the registration counter in startRegister.
 */
public class HHConfigNewDeviceSuccessFragment extends HHAppFragment implements View.OnClickListener,HHScenesAndDeviceNameHandler.INameHandlerListeners{
    private static final String LOG_TAG = "ConfigNewDeviceSuccessFragment";
    /**
     * Argument keys written by newInstance and read back in onCreateView. The REGDSN value is
     * either a plain DSN or a ';'-joined AP-mode record.
     */
    private static final String REGMAC = "REGMAC";
    private static final String REGDSN = "REGDSN";
    /**
     * Request code sent with the coarse-location request in requestScanPermissions.
     */
    private static final int REQUEST_LOCATION = 2;
    /**
     * layout_config_pbrv is visible while searching and is hidden on every outcome.
     * layout_config_device holds the name form once a candidate is found. layout_config_unmatched
     * shows failures, with config_unmatchedtv carrying the reason.
     */
    private RelativeLayout layout_config_device;
    private RelativeLayout layout_config_unmatched;
    private RelativeLayout layout_config_succes;
    private RelativeLayout layout_config_pbrv;
    private EditText config_devicenameet;
    private TextView config_tv_join_one;
    private TextView config_tv_join_two;
    private TextView config_unmatchedtv;
    /**
     * mCandidate is set only by findNewDevice and registered by registerNewDevice_OnClick.
     * mRegCandidate is the candidate the main flow registers, replaced on each successful search.
     */
    AylaRegistrationCandidate mCandidate;
    AylaRegistrationCandidate mRegCandidate;
    private View mView;
    /**
     * Obtained from the device manager in onCreate, which runs before onCreateView, so it is ready
     * when onCreateView starts a search. It serves both candidate search and registration.
     */
    private AylaRegistration _aylaRegistration;

    /**
     * Guard that makes startRegister ignore calls while a registration round is running. It is
     * cleared when notification setup completes or when the final registration retry fails.
     */
    boolean isRegister = false;
    /**
     * Name accepted by the duplicate check in notExistName and applied to the device after
     * registration succeeds.
     */
    String mSaveDeviceName = "";
    /**
     * Stores the raw MAC, which may contain colons, and the DSN string as fragment arguments so
     * they survive re-creation. onCreateView dereferences both, so neither may be null.
     */
    public static HHConfigNewDeviceSuccessFragment newInstance(String regMac, String regDsn) {
        HHConfigNewDeviceSuccessFragment fragment = new HHConfigNewDeviceSuccessFragment();
        Bundle args = new Bundle();
        args.putString(REGMAC, regMac);
        args.putString(REGDSN, regDsn);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Hides the options menu and fetches the registration service once per fragment instance.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        _aylaRegistration = AMAPCore.sharedInstance().getDeviceManager().getAylaRegistration();
    }

    /**
     * Builds the view in its searching state and starts the setup flow for the device named by the
     * arguments, so each view creation launches a new search.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Constants.isNotNeedShowDialog = false;
        mView = inflater.inflate(R.layout.hh_fragment_config_success, container, false);
        layout_config_device = (RelativeLayout) mView.findViewById(R.id.layout_config_device);
        layout_config_succes = (RelativeLayout) mView.findViewById(R.id.layout_config_succes);
        layout_config_unmatched = (RelativeLayout) mView.findViewById(R.id.layout_config_unmatched);
        layout_config_pbrv = (RelativeLayout) mView.findViewById(R.id.layout_config_pbrv);
        layout_config_succes = (RelativeLayout) mView.findViewById(R.id.layout_config_succes);
        config_devicenameet = (EditText) mView.findViewById(R.id.config_devicenameet);
        config_tv_join_one = (TextView) mView.findViewById(R.id.config_tv_join_one);
        config_tv_join_two = (TextView) mView.findViewById(R.id.config_tv_join_two);
        config_unmatchedtv = (TextView) mView.findViewById(R.id.config_unmatchedtv);

        Button config_voiceControlBtn = (Button) mView.findViewById(R.id.config_voiceControlBtn);
        Button config_btn_join_yes = (Button) mView.findViewById(R.id.config_btn_join_yes);
        Button config_unmatched_okBtn = (Button) mView.findViewById(R.id.config_unmatched_okBtn);
        Button config_ignoreBtn = (Button) mView.findViewById(R.id.config_ignoreBtn);
        config_voiceControlBtn.setOnClickListener(this);
        config_ignoreBtn.setOnClickListener(this);
        config_unmatched_okBtn.setOnClickListener(this);
        config_btn_join_yes.setOnClickListener(this);
        Constants.isNotNeedShowDialog = false;
        // Initial state: only the progress panel and the first join text are visible. The name
        // form and the success panel stay hidden until a result arrives.
        layout_config_pbrv.setVisibility(View.VISIBLE);
        layout_config_device.setVisibility(View.GONE);
        layout_config_succes.setVisibility(View.GONE);
        config_tv_join_one.setVisibility(View.VISIBLE);
        config_tv_join_two.setVisibility(View.GONE);

        config_tv_join_one.setText(R.string.addConfig_text_bandDevice2User);//Bind device2user.

        config_devicenameet.setText("");
        String mac = getArguments().getString(REGMAC);
        // Colons are removed so that a MAC like AA:BB:CC becomes AABBCC, the form used by the
        // already-registered lookup below.
        mRegMac= mac.replace(":", "");
        mRegDSN = getArguments().getString(REGDSN);
        String devName = mRegDSN;
        // A ';' marks an AP-mode record of at least five fields, in the order dsn, mHostVer,
        // mFwVer, mMoldeId, mSetupToken. For example "d;h;f;m;t" gives mRegDSN d and mSetupToken
        // t. Fields after the fifth are ignored.
        if(devName.contains(";")){
            mRegistrationType = AylaDevice.RegistrationType.APMode;
            String[] strings = devName.split(";");
            mRegDSN = strings[0];
            mHostVer = strings[1];
            mFwVer = strings[2];
            mMoldeId = strings[3];
            mSetupToken = strings[4];
        }else {
            mRegistrationType = AylaDevice.RegistrationType.SameLan;
            // On the same-LAN path the caller may pass the MAC itself as the DSN. That comparison
            // uses the MAC with its colons, and a match sets mRegDSN to null so the search runs
            // without a DSN.
            if(mac.equals(mRegDSN)){
                mRegDSN = null;
            }
        }
        // A MAC the name handler already knows skips search and registration and goes straight to
        // the success screen. In that branch the fragment never registers itself as a listener.
        if (HHScenesAndDeviceNameHandler.sharedInstance().isExistRegDevice(mRegMac)){
            Constants.isNotNeedShowDialog = true;
            layout_config_pbrv.setVisibility(View.GONE);
            layout_config_device.setVisibility(View.GONE);
            // mRegDSN can be null here when the same-LAN DSN equalled the MAC.
            HHMainActivity.getInstance().pushFragment(HHAddDeviceSuccessFragment.newInstance("",false,false,mRegDSN));
        }else {
            HHScenesAndDeviceNameHandler.sharedInstance().addListener(this);
            // Resets the counter that fetchCandidateAndRegister increments before each attempt, so
            // a re-created view gets a fresh budget of mTryNum searches.
            failedTryNum = 0;
            if (mRegistrationType == AylaDevice.RegistrationType.SameLan){
                HHLog.writeMsg(HHConfigNewDeviceSuccessFragment.class,Log.VERBOSE,"mRegistrationType SameLan");
                fetchCandidateAndRegister(mRegDSN, AylaDevice.RegistrationType.SameLan, null);
            }else if (mRegistrationType == AylaDevice.RegistrationType.APMode){
                HHLog.writeMsg(HHConfigNewDeviceSuccessFragment.class,Log.VERBOSE,"mRegistrationType APMode");
                // AP mode confirms that the device has reached the service before any candidate is
                // built.
                startRegisterDevice(mRegDSN,mSetupToken);
            }
        }
        return mView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Balances the addListener call in onCreateView so that name-check callbacks stop reaching
        // a detached fragment.
        HHScenesAndDeviceNameHandler.sharedInstance().removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the action-bar title each time the fragment resumes, including when it comes back
        // to the foreground.
        updateActionBarInfo(HHMainActivity.getInstance(), R.string.CND_text_addDevice);
    }
    private static final int MSG_STARTSHOWWIFI = 2;
    /**
     * Dispatches the buttons wired in onCreateView. Only the join button moves registration
     * forward; the ignore and OK buttons abandon setup by popping to the root.
     */
    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.config_voiceControlBtn){
            HHMainActivity.getInstance().showDeviceList();
            // The wizard starts 500 ms after the device list is shown. The Runnable is posted from
            // a pool thread to mHandler, so it runs on the looper mHandler was created on, not on
            // the pool thread.
            PelvelinApplicationHandler.FULL_TASK_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            HHMenuHandler.handleVocieControlWizard(true);
                        }
                    }, 500);
                }
            });
        }else if (v.getId()==R.id.config_ignoreBtn){
            HHMainActivity.getInstance().popBackstackToRoot();
        }else if (v.getId()==R.id.config_unmatched_okBtn){
            HHMainActivity.getInstance().popBackstackToRoot();
        }else if(v.getId()==R.id.config_btn_join_yes){
            // The keyboard is hidden through the decor view's window token, so it closes whichever
            // field has focus before the name check opens its dialog.
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
            }
            checkDeviceName();
        } else{
            KeybordS.closeKeybord(config_devicenameet, getContext());
            registerNewDevice_OnClick(v);
        }
    }

    private static final int MSG_REGESITDEVICE = 0;

    /**
     * Validates the trimmed name in this order: longer than 32 characters, empty, contains emoji,
     * contains special characters. The first failing rule shows a toast and returns; a name of
     * exactly 32 characters passes the length rule. Only a name that passes shows the wait dialog
     * and goes to the shared handler for a duplicate check. The answer arrives later through
     * existSameName, notExistName or networkError.
     */
    private void checkDeviceName( ){
        String deviceName = config_devicenameet.getText().toString().trim();
        if (deviceName.length() > 32) {
            Toast.makeText(getContext(), R.string.deviceDetail_MSG_deviceNameTips, Toast.LENGTH_SHORT).show();
            return;
        } else if (deviceName.equals("")) {
            Toast.makeText(getContext(), R.string.addConfig_text_enterDeviceName, Toast.LENGTH_SHORT).show();
            return;
        } else if (EmojiFilter.containsEmoji(deviceName)){
            Toast.makeText(getContext(), R.string.deviceDetail_MSG_deviceNameTips, Toast.LENGTH_SHORT).show();
            return;
        }else if (CharacterUtils.isExistSpecialCharacters(deviceName)){
            Toast.makeText(getContext(), R.string.deviceDetail_MSG_deviceNameTips, Toast.LENGTH_SHORT).show();
            return;
        }
        HHMainActivity.getInstance().showWaitDialog(R.string.CND_MSG_registeringDeviceTitle,R.string.CND_MSG_registeringDeviceBody);
        // The fragment passes itself as the listener, so the check's outcome comes back to the
        // three callbacks at the end of this class.
        HHScenesAndDeviceNameHandler.sharedInstance().startCheckName(deviceName,this);
    }

    /**
     * The Handler binds to the looper of the thread that constructs the fragment, and background
     * callbacks post codes to it. Codes: 0 starts registration, 5 shows the name form, 6 means the
     * search failed, 7 searches again, 8 means an unsupported model, 9 means the device is
     * offline, 10 retries registration. Code 3 is accepted and ignored.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_REGESITDEVICE:
                    startRegister();
                    break;
                case MSG_FOUNDNEWDEVICE:
                    break;
                case MSG_fetchCandidateAndRegisterSucces:
                    AylaRegistrationCandidate data = (AylaRegistrationCandidate) msg.obj;
                    // Of its parameters, fetchCandidateAndRegisterSucces reads only the candidate,
                    // so the other arguments are passed as null or the current mode.
                    fetchCandidateAndRegisterSucces(data,null,mRegistrationType,null);
                    break;
                case MSG_fetchCandidateAndRegisterFailed:
                    AylaError error = (AylaError) msg.obj;
                    fetchCandidateAndRegisterFailed(error);
                    break;
                case MSG_fetchCandidateAndRegisterFailedTry:
                    // Retries with the DSN kept from the previous attempt. failedTryNum is not
                    // reset here, so the mTryNum cap still applies across retries.
                    fetchCandidateAndRegister(mRegDSN, mRegistrationType,null);
                    break;
                case MSG_noSupportDevice:
                    deviceNoSupport(null);
                    break;
                case MSG_deviceOffLine:
                    confirmDeviceConnectionFailed(null);
                    break;
                case MSG_registerDevcieFailed:
                    // Registration retries go through the handler, so each new attempt starts from
                    // the handler's looper rather than from inside the SDK error callback.
                    tryRegisterCanidate();
                    break;
            }
        }
    };
    private final static int MSG_TIMEOUT = 1;
    private final static int MSG_FOUNDNEWDEVICE = 3;

    private final static int MSG_fetchCandidateAndRegisterSucces = 5;
    private final static int MSG_fetchCandidateAndRegisterFailed = 6;
    private final static int MSG_fetchCandidateAndRegisterFailedTry = 7;
    private final static int MSG_noSupportDevice = 8;
    private final static int MSG_deviceOffLine = 9;
    private final static int MSG_registerDevcieFailed = 10;
    /**
     * These two bound the candidate search. With mTryNum at 5 there are at most five fetches, each
     * preceded by a 5 s pause, before the unmatched panel appears.
     */
    private int failedTryNum = 0; //总共尝试次数
    private final int mTryNum = 5; //配置最大尝试次数
    /**
     * Target DSN for the search and for the success screen; null means the search runs without a
     * DSN.
     */
    private String mRegDSN = "";
    private final int mConDeviceConnection = 60; //检查最大等待时间
    /**
     * Copied from fetchCandidateAndRegister's token argument. Every call in this class passes
     * null, so registerCandidate always picks the token through its later branches.
     */
    private String mRegToken; //Token
    private String mRegMac = ""; //绑定设备的mac

    /**
     * Created only on the AP-mode path. exitSetup does nothing when it is null, so same-LAN
     * failures make no setup-exit call.
     */
    private AylaSetup _aylaSetup;
    /**
     * Counts registerCandidate calls since startRegister reset it. With mReigsterTryNum at 2,
     * failures on attempts 1 and 2 lead to a retry, and a failure on attempt 3 (3 > 2) shows the
     * error dialog, so there are at most three attempts per round.
     */
    private int failedReigsterTryNum = 0; //总共尝试注册设备次数
    private final int mReigsterTryNum = 2; // 注册下次尝试次数

    /**
     * Chosen in onCreateView from the format of the DSN argument, then reused by every retry and
     * by the name-form step.
     */
    private AylaDevice.RegistrationType mRegistrationType = AylaDevice.RegistrationType.SameLan;
    private String mHostVer = "";//hostVer
    private String mFwVer = ""; //fwver
    private String mMoldeId = ""; //machineId
    private String mSetupToken = ""; //setupToken

    /**
     * Starts a registration round, reached from notExistName or message code 0. The isRegister
     * flag drops repeat calls until the round ends. The retry counter is reset here and not on the
     * retry path, so retries stay within one budget.
     */
    private void startRegister(){
        if (isRegister){
            return;
        }else{
            isRegister = true;
        }
        failedReigsterTryNum = 0;
        registerCandidate(mRegCandidate,mRegDSN,mRegistrationType,mRegToken);
    }
    /**
     * Retry path for message code 10. It passes the same candidate, DSN, mode and token, so
     * registerCandidate makes the same token choice again and counts one more attempt.
     */
    private void tryRegisterCanidate(){
        registerCandidate(mRegCandidate,mRegDSN,mRegistrationType,mRegToken);
    }
    /**
     * Passes a null DSN and null token. registerCandidate therefore attaches the setup token when
     * mCandidate also lacks a DSN (the two nulls count as equal), and otherwise a random token.
     */
    private void registerNewDevice_OnClick(View view) {
        registerCandidate(mCandidate,null,AylaDevice.RegistrationType.SameLan,null);
    }
    /**
     * Searches without a DSN and keeps the result in mCandidate. Errors are ignored, so mCandidate
     * keeps its earlier value.
     */
    private void findNewDevice() {
        _aylaRegistration.fetchCandidate(null, AylaDevice.RegistrationType.SameLan,
                new Response.Listener<AylaRegistrationCandidate>() {
                    @Override
                    public void onResponse(AylaRegistrationCandidate candidate) {
                        mCandidate = candidate;
                        //have find device
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                    }
                });
    }

    /**
     * Creates the setup helper and then confirms the connection, passing an empty setup token as
     * null. If the helper cannot be built, the error is logged and shown as a long toast, and no
     * confirmation starts.
     */
    private void startRegisterDevice(final String dsn, final String mSetupToken){
        try {
            _aylaSetup = new AylaSetup(AMAPCore.sharedInstance().getContext(),
                    AMAPCore.sharedInstance().getSessionManager());
            if (mSetupToken.equals("")){
                //apmode setupToken is null
                confirmDeviceConnection(dsn, null);
            }else{
                confirmDeviceConnection(dsn, mSetupToken);
            }
        } catch (AylaError error) {
            AylaLog.e(LOG_TAG, "Failed to create AylaSetup object: " + error);
            Toast.makeText(AMAPCore.sharedInstance().getContext(), error.toString(), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Confirm that the device being setup has connected to the Ayla service.
     */
    private void confirmDeviceConnection(String dsn, String setupToken) {
        // Passes mConDeviceConnection (60) as the wait limit for the device with this DSN to reach
        // the service.
        _aylaSetup.confirmDeviceConnected(mConDeviceConnection, dsn, setupToken,
                new Response.Listener<AylaSetupDevice>() {
                    @Override
                    public void onResponse(AylaSetupDevice newDevice) {
                        //check is existent device
                        dismissWaitDialog();
                        // A DSN already present in the device manager is not registered again: the
                        // app returns to the root and reports success.
                        if (AMAPCore.sharedInstance().getDeviceManager().deviceWithDSN(newDevice.getDsn()) != null) {
                            Logger.logDebug(LOG_TAG, "rn: device [" + newDevice.getDsn() + "] already registered");
                            MainActivity.getInstance().popBackstackToRoot();
                            Toast.makeText(MainActivity.getInstance(), R.string.connect_to_service_success, Toast.LENGTH_LONG).show();
                        }else{
                            // mRegistrationType is only ever APMode or SameLan in this class, so
                            // one of the two branches below runs.
                            if (mRegistrationType == AylaDevice.RegistrationType.ButtonPush ||
                                    mRegistrationType == AylaDevice.RegistrationType.Display) {
                                // nothing to do for these registration types
                            }else if (mRegistrationType == AylaDevice.RegistrationType.APMode){
                                // The AP-mode candidate carries only the DSN set here. Support is
                                // therefore judged by mMoldeId parsed from the arguments, and the
                                // result is posted to mHandler like a search result.
                                AylaRegistrationCandidate candidate = new AylaRegistrationCandidate();
                                candidate.setDsn(dsn);
                                if (OEMInfo.fiterSupportDevice(mMoldeId)){
                                    Message msg = new Message();
                                    msg.what = MSG_fetchCandidateAndRegisterSucces;
                                    msg.obj = candidate;
                                    mHandler.sendMessage(msg);
                                }else {
                                    Message msg = new Message();
                                    msg.what = MSG_noSupportDevice;
                                    mHandler.sendMessage(msg);
                                }
                            }else{
                                fetchCandidateAndRegister(dsn, AylaDevice.RegistrationType.SameLan,null);
                            }
                        }
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        // Any confirmation error, whatever its type, is reported as the device
                        // being offline. exitSetup then leaves setup mode and also dismisses the
                        // wait dialog.
                        Message msg = new Message();
                        msg.what = MSG_deviceOffLine;
                        mHandler.sendMessage(msg);
                        exitSetup();
                    }
                });

    }
    /**
     * Find the newly connected device so that it can be registered
     */
    private void fetchCandidateAndRegister(String dsn, AylaDevice.RegistrationType regType,String registrationToken) {
        // Counted before the attempt, so the first call makes failedTryNum 1, and the error
        // callback compares the updated value against mTryNum.
        failedTryNum++;
        // A null dsn keeps the current mRegDSN, an empty one clears it to null, and any other
        // value replaces it. Retries that pass mRegDSN back in therefore keep the same target.
        if (dsn != null){
            if (dsn.equals("")){
                mRegDSN= null;
            }else {
                mRegDSN = dsn;
            }
        }
        mRegToken = registrationToken;
        HHLog.writeMsg(HHConfigNewDeviceSuccessFragment.class,Log.VERBOSE,"failedTryNum "+failedTryNum);
        // The 5 s sleep runs on a pool thread, so the pause before each fetch does not block the
        // calling thread.
        PelvelinApplicationHandler.FULL_TASK_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    // If the sleep is interrupted, the trace is printed and the fetch proceeds at
                    // once.
                    e.printStackTrace();
                }
                _aylaRegistration.fetchCandidate(dsn, regType,
                        new Response.Listener<AylaRegistrationCandidate>() {
                            @Override
                            public void onResponse(AylaRegistrationCandidate candidate) {
                                // The candidate is stored before the support check, so
                                // mRegCandidate holds even an unsupported candidate. The log lines
                                // that follow only trace its token, LAN IP, DSN, MAC and setup
                                // token.
                                mRegCandidate = candidate;
                                String regToken = mRegCandidate.getRegistrationToken();
                                HHLog.writeMsg(HHConfigNewDeviceSuccessFragment.class,Log.VERBOSE,"mRegCandidate.getRegistrationToken() "+ regToken);
                                String lanIp = mRegCandidate.getLan_ip();
                                HHLog.writeMsg(HHConfigNewDeviceSuccessFragment.class,Log.VERBOSE,"mRegCandidate.getLan_ip() "+ lanIp);
                                String getDsn = mRegCandidate.getDsn();
                                HHLog.writeMsg(HHConfigNewDeviceSuccessFragment.class,Log.VERBOSE,"mRegCandidate.getDsn() "+ getDsn);
                                String getMac = mRegCandidate.getMac();
                                HHLog.writeMsg(HHConfigNewDeviceSuccessFragment.class,Log.VERBOSE,"mRegCandidate.getMac() "+ getMac);
                                String getsetupToken = mRegCandidate.getSetupToken();
                                HHLog.writeMsg(HHConfigNewDeviceSuccessFragment.class,Log.VERBOSE,"mRegCandidate.getSetupToken(); "+ getsetupToken);
                                // Support is judged from the candidate's OEM model. Either outcome
                                // is posted to mHandler instead of being handled inside this
                                // callback.
                                if (OEMInfo.fiterSupportDevice(candidate.getOemModel())){
                                    Message msg = new Message();
                                    msg.what = MSG_fetchCandidateAndRegisterSucces;
                                    msg.obj = candidate;
                                    mHandler.sendMessage(msg);
                                }else {
                                    Message msg = new Message();
                                    msg.what = MSG_noSupportDevice;
                                    mHandler.sendMessage(msg);
                                }
                            }
                        },
                        new ErrorListener() {
                            @Override
                            public void onErrorResponse(AylaError error) {
                                // With mTryNum at 5, errors on attempts 1 to 4 post the retry
                                // code. An error on attempt 5 posts the failure code with the
                                // error attached and logs its message, type and cause.
                                if (failedTryNum >= mTryNum){
                                    Message msg = new Message();
                                    msg.what = MSG_fetchCandidateAndRegisterFailed;
                                    msg.obj = error;
                                    mHandler.sendMessage(msg);
                                    String info = error.getLocalizedMessage()+"\n\n"+error.getErrorType().toString()+"\n\n"+(error.getCause() != null ? error.getCause().getLocalizedMessage() : "");
                                    HHLog.writeMsg(HHConfigNewDeviceSuccessFragment.class,Log.VERBOSE,"MSG_fetchCandidateAndRegisterFailed "+info);
                                    HHLog.writeMsg(HHConfigNewDeviceSuccessFragment.class,Log.VERBOSE,"MSG_fetchCandidateAndRegisterFailed "+failedTryNum);
                                }else{
                                    Message msg = new Message();
                                    msg.what = MSG_fetchCandidateAndRegisterFailedTry;
                                    msg.obj = error;
                                    mHandler.sendMessage(msg);
                                    HHLog.writeMsg(HHConfigNewDeviceSuccessFragment.class,Log.VERBOSE,"MSG_fetchCandidateAndRegisterFailedTry "+failedTryNum);
                                }
                            }
                        });
            }
        });


    }
    /**
     * Replaces the progress panel with the name form and pre-fills a name from the device type.
     * Types the switch does not list, including None, leave the field empty.
     */
    private void fetchCandidateAndRegisterSucces(AylaRegistrationCandidate candidate,String dsn, AylaDevice.RegistrationType regType,String registrationToken){
        dismissWaitDialog();
        mRegCandidate = candidate;
        //if find success
        layout_config_device.setVisibility(View.VISIBLE);
        layout_config_pbrv.setVisibility(View.GONE);
        String model = candidate.getOemModel();
        // The AP-mode candidate is built with only a DSN, so when it has no model the id parsed
        // from the arguments is used instead.
        if (model == null){
            model = mMoldeId;
        }
        String devDeviceName = "";
        OEMInfo.HHDeviceType type = OEMInfo.HHDeviceType.None;
        type = OEMInfo.deviceTypeFromOEMMode(model);
        switch (type){
            case Plug:
                devDeviceName = getContext().getString(R.string.CND_text_smartPlug);
                break;
            case Lamp:
                devDeviceName = getContext().getString(R.string.CND_text_floorLamp);
                break;
            case Socket:
                devDeviceName = getContext().getString(R.string.CND_text_smartSocket);
                break;
            case WallSwitch:
                devDeviceName = getContext().getString(R.string.CND_text_wallSwitch);
                break;
            case FloorLamp:
                devDeviceName = getContext().getString(R.string.CND_text_floorLamp);
                break;
            case Humidifier:
                devDeviceName = "HUMIDIFIER";
                break;
        }
        config_devicenameet.setText(devDeviceName);
    }
    /**
     * Search exhaustion shows the unmatched panel with its layout text. The offline and
     * unsupported cases below set their own message.
     */
    private void fetchCandidateAndRegisterFailed(AylaError error){
        dismissWaitDialog();
        layout_config_unmatched.setVisibility(View.VISIBLE);
        layout_config_pbrv.setVisibility(View.GONE);
    }
    private void confirmDeviceConnectionFailed(AylaError error){
        dismissWaitDialog();
        layout_config_unmatched.setVisibility(View.VISIBLE);
        layout_config_pbrv.setVisibility(View.GONE);
        config_unmatchedtv.setText(R.string.CND_MSG_deviceNotOnline);
    }
    private void deviceNoSupport(AylaError error){
        dismissWaitDialog();
        layout_config_unmatched.setVisibility(View.VISIBLE);
        layout_config_pbrv.setVisibility(View.GONE);
        config_unmatchedtv.setText(R.string.CND_MSG_deviceSupported);
    }

    /**
     * Register candidate with the service, attaching the last known location if permitted.
     */
    private void registerCandidate(final AylaRegistrationCandidate candidate,String dsn, AylaDevice.RegistrationType regType,String registrationToken) {
        // Counted first, so the check in the error callback includes this attempt.
        failedReigsterTryNum++;
        // Token choice: an explicit token wins. Otherwise, when dsn matches the candidate's DSN
        // (both null counts as a match) or the mode is AP mode, the setup token parsed from the
        // arguments is attached. In all other cases a random token is generated with length
        // argument 8.
        if (registrationToken != null) {
            candidate.setRegistrationToken(registrationToken);
        } else if (TextUtils.equals(dsn, candidate.getDsn())||(regType == AylaDevice.RegistrationType.APMode)){
            candidate.setSetupToken(mSetupToken);
        }else{
            candidate.setRegistrationToken(ObjectUtils.generateRandomToken(8));
        }

        candidate.setRegistrationType(regType);

        // Location is attached only when coarse location is granted. Providers are tried in the
        // order returned, and the first non-null last-known fix supplies both coordinates as
        // strings. With no fix, the candidate is registered without coordinates.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationService = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            Criteria c = new Criteria();
            c.setAccuracy(Criteria.ACCURACY_COARSE);
            List<String> list = locationService.getAllProviders();
            for(String s : list) {
                String provider = s;
                Location location = locationService.getLastKnownLocation(provider);
                if (location != null) {
                    candidate.setLatitude(String.valueOf(location.getLatitude()));
                    candidate.setLongitude(String.valueOf(location.getLongitude()));
                    break;
                }
            }

        }
        _aylaRegistration.registerCandidate(candidate,
                new Response.Listener<AylaDevice>() {
                    @Override
                    public void onResponse(AylaDevice device) {
                        // On success, the registration dialog gives way to the notification
                        // dialog. The rename below starts at once, without waiting for
                        // notification setup to finish.
                        String rtoken = candidate.getRegistrationToken();
                        HHLog.writeMsg(HHConfigNewDeviceSuccessFragment.class, Log.VERBOSE,"candidate "+rtoken);
                        dismissWaitDialog();
                        HHMainActivity.getInstance().showWaitDialog(R.string.CND_MSG_updatingNotificationsTitle,R.string.CND_MSG_updatingNotificationsBody);
                        DeviceNotificationHelper deviceNotificationHelper = new DeviceNotificationHelper(device);
                        deviceNotificationHelper.initializeNewDeviceNotifications(new DeviceNotificationHelper.DeviceNotificationHelperListener() {
                            @Override
                            public void newDeviceUpdated(AylaDevice device,AylaError error) {
                                // Completion of notification setup ends the round whether or not
                                // it failed. On error the device list is fetched again. In every
                                // case schedules are cleared and the success screen opens.
                                isRegister = false;
                                HHMainActivity.getInstance().dismissWaitDialog();
                                Constants.isNotNeedShowDialog = true;
                                if (error != null){
                                    AMAPCore.sharedInstance().getDeviceManager().fetchDevices();
                                }
                                // Schedules are cleared by the candidate's DSN, while the success
                                // screen receives mRegDSN. These can differ when the search ran
                                // without a DSN.
                                clearDeviceSchedule(candidate.getDsn());
                                HHMainActivity.getInstance().pushFragment(HHAddDeviceSuccessFragment.newInstance("",false,false,mRegDSN));
                                layout_config_device.setVisibility(View.GONE);
                            }
                        });
                        // Applies the name stored by notExistName to the device looked up by its
                        // DSN.
                        changeDeviceName(mSaveDeviceName,device.getDsn());
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        // The final failure clears isRegister, so a later startRegister call is
                        // accepted again. It also leaves setup mode and shows an error dialog.
                        // Earlier failures reach tryRegisterCanidate through mHandler.
                        if (failedReigsterTryNum > mReigsterTryNum){
                            dismissWaitDialog();
                            isRegister = false;
                            String info = error.getLocalizedMessage()+"\n\n"+error.getErrorType().toString()+"\n\n"+(error.getCause() != null ? error.getCause().getLocalizedMessage() : "");
                            HHLog.writeMsg(HHConfigNewDeviceSuccessFragment.class, Log.VERBOSE,"candidate "+info);
                            HHLog.writeMsg(HHConfigNewDeviceSuccessFragment.this, Log.VERBOSE,"candidate register failed");
                            exitSetup();
                            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                            dialog.setIcon(R.drawable.icon_sunhome);
                            dialog.setTitle(R.string.CND_MSG_error);
                            dialog.setMessage(R.string.CND_MSG_regFailed);
                            dialog.setPositiveButton(R.string.App_BTN_OK, null);
                            dialog.show();
                        }else {
                            HHLog.writeMsg(HHConfigNewDeviceSuccessFragment.class, Log.VERBOSE,"tryRegisterCanidate "+failedReigsterTryNum);
                            mHandler.sendEmptyMessage(MSG_registerDevcieFailed);
                        }
                    }
                });
    }

    /**
     * On a pool thread, looks up the registered device by DSN, gets its view model and starts
     * clearing that device's schedules.
     */
    private void clearDeviceSchedule(final String dsn){
        PelvelinApplicationHandler.FULL_TASK_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                AMAPCore core = AMAPCore.sharedInstance();
                AylaDevice device = core.getDeviceManager().deviceWithDSN(dsn);
                ViewModel targetViewModel = core.getSessionParameters().viewModelProvider.
                        viewModelForDevice(device);
                ClearDeviceSchedule mClearDeviceSchedule = new ClearDeviceSchedule(targetViewModel.getDevice());
                mClearDeviceSchedule.startClearSchedule();
            }
        });
    }

    /**
     * Requests coarse location, which registerCandidate checks before it attaches coordinates. The
     * result comes back tagged with REQUEST_LOCATION.
     */
    @Override
    protected void requestScanPermissions() {
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
    }

    /**
     * Leaves setup mode only when a setup helper exists, and only logs either result.
     */
    private void exitSetup() {
        dismissWaitDialog();
        if (_aylaSetup != null) {
            _aylaSetup.exitSetup(new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                @Override
                public void onResponse(AylaAPIRequest.EmptyResponse response) {
                    AylaLog.d(LOG_TAG, "AylaSetup.exitSetup returned success");
                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(AylaError errorMessage) {
                    AylaLog.e(LOG_TAG, "AylaSetup.exitSetup returned " + errorMessage);
                }
            });
        }
    }
    private void updateSceneDeviceName(String name,String dsn) {
        SceneDefaultHandler.getInstance().updateSceneDeviceName(dsn,name);
    }

    /**
     * Finds the device's view model by DSN and renames it. On success, the name and DSN go to the
     * scene handler. On failure, a long toast shows a user message built from the error, with
     * change_name_fail as the default.
     */
    private void changeDeviceName(final String newDeviceName,final String dsn) {
        AMAPCore core = AMAPCore.sharedInstance();
        AylaDevice device = core.getDeviceManager().deviceWithDSN(dsn);
        ViewModel targetViewModel = core.getSessionParameters().viewModelProvider.
                viewModelForDevice(device);
        HashMap<String, String> map = new HashMap<>();
        map.put("productName", newDeviceName);
        targetViewModel.getDevice().updateProductName(newDeviceName, new Response.Listener<AylaAPIRequest.EmptyResponse>() {
            @Override
            public void onResponse(AylaAPIRequest.EmptyResponse response) {
                updateSceneDeviceName(newDeviceName,dsn);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                Toast.makeText(HHMainActivity.getInstance(), HHErrorUtils.getUserMessage(getContext(), error,
                        R.string.change_name_fail), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Codes 100, 101 and 102 each dismiss the wait dialog and show the matching duplicate-name
     * message. Any other code changes nothing. The form stays filled so the user can edit the name
     * and press join again.
     */
    @Override
    public void existSameName(String name,int scenesType) {
        if(scenesType == 100){   //有名称重复的设备
            dismissWaitDialog();
            Toast.makeText(getContext(),R.string.scenes_text_deviceNameExists,Toast.LENGTH_SHORT).show();
        }else if(scenesType == 101){   //有名称重复的场景
            dismissWaitDialog();
            Toast.makeText(getContext(),R.string.scenes_text_sceneNameExists,Toast.LENGTH_SHORT).show();
        }else if (scenesType == 102){
            dismissWaitDialog();
            Toast.makeText(getContext(),R.string.scenes_text_irDeviceNameExists,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A unique name is saved for the rename after registration and starts a registration round. If
     * a round is already running, isRegister turns this call into a no-op.
     */
    @Override
    public void notExistName(String name) {
        mSaveDeviceName = name;
        startRegister();
    }

    @Override
    public void networkError(String info) {
        dismissWaitDialog();
        Toast.makeText(getContext(),info,Toast.LENGTH_LONG).show();
    }
}
