/*
 * Runs the last step of adding a device. It registers a discovered device with the cloud account,
 * lets the user name it, and shows one of several result panels. onCreateView reads the arguments
 * packed by newInstance and picks a flow: same-LAN devices go through fetchCandidateAndRegister,
 * which polls for a registration candidate with retries, while AP-mode devices are first confirmed
 * through AylaSetup. Background callbacks report back by sending message codes to mHandler, whose
 * switch moves the screen on. The chosen name is checked through HHScenesAndDeviceNameHandler, and
 * its notExistName callback starts registration, which is followed by notification setup, renaming
 * and schedule clearing.
 */
package com.pelvelin.smarthome.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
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
import java.util.Map;

public class HHConfigNewDeviceSuccessOLDFragment extends HHAppFragment implements View.OnClickListener, HHScenesAndDeviceNameHandler.INameHandlerListeners {
    private static final String LOG_TAG = "ConfigNewDeviceSuccessFragment";

    /**
     * Argument keys under which newInstance stores the MAC and DSN strings that onCreateView reads
     * back.
     */
    private static final String REGMAC = "REGMAC";
    /**
     * REQUEST_LOCATION is the request code passed with the coarse-location permission request in
     * requestScanPermissions.
     */
    private static final int REQUEST_LOCATION = 2;    private static final String REGDSN = "REGDSN";
    /**
     * Registration service taken from the shared device manager in onCreate; every candidate fetch
     * and registration call goes through it.
     */
    private AylaRegistration _aylaRegistration;
    private RelativeLayout layout_config_device;
    private RelativeLayout layout_config_pbrv,layout_config_succes,layout_config_unmatched;
    private EditText config_devicenameet;
    private TextView config_tv_join_one,config_tv_join_two,config_unmatchedtv;
    /**
     * Guards startRegister against starting a second registration while one is running; it is
     * cleared when notification setup finishes or when registration finally fails.
     */
    boolean isRegister = false;
    /**
     * Candidate stored by findNewDevice and registered by registerNewDevice_OnClick; it is
     * separate from mRegCandidate, which the main flow uses.
     */
    AylaRegistrationCandidate mCandidate;
    private View mView;
    /**
     * Packs both strings into the fragment arguments so they survive re-creation. The DSN argument
     * may also carry a semicolon-separated AP-mode record, which onCreateView splits.
     */
    public static HHConfigNewDeviceSuccessOLDFragment newInstance(String mac, String dsn) {
        HHConfigNewDeviceSuccessOLDFragment fragment = new HHConfigNewDeviceSuccessOLDFragment();
        Bundle arg = new Bundle();
        arg.putString(REGMAC, mac);
        arg.putString(REGDSN, dsn);

        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);

        // Fetched once here so that later callbacks share the same registration instance.
        _aylaRegistration = AMAPCore.sharedInstance().getDeviceManager().getAylaRegistration();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Shared static flag: it is cleared while setup is in progress and set to true once a
        // success panel is shown.
        Constants.isNotNeedShowDialog = false;
        mView = inflater.inflate(R.layout.hh_fragment_config_success, container, false);
        layout_config_device = mView.findViewById(R.id.layout_config_device);
        layout_config_succes = mView.findViewById(R.id.layout_config_succes);
        layout_config_unmatched = mView.findViewById(R.id.layout_config_unmatched);
        layout_config_pbrv = mView.findViewById(R.id.layout_config_pbrv);
        layout_config_succes = mView.findViewById(R.id.layout_config_succes);
        config_devicenameet = mView.findViewById(R.id.config_devicenameet);
        config_tv_join_one = mView.findViewById(R.id.config_tv_join_one);
        config_tv_join_two = mView.findViewById(R.id.config_tv_join_two);
        config_unmatchedtv = mView.findViewById(R.id.config_unmatchedtv);

        Button config_voiceControlBtn = mView.findViewById(R.id.config_voiceControlBtn);
        Button config_btn_join_yes = mView.findViewById(R.id.config_btn_join_yes);
        Button config_unmatched_okBtn = mView.findViewById(R.id.config_unmatched_okBtn);
        Button config_ignoreBtn = mView.findViewById(R.id.config_ignoreBtn);
        config_voiceControlBtn.setOnClickListener(this);
        config_ignoreBtn.setOnClickListener(this);
        config_unmatched_okBtn.setOnClickListener(this);
        config_btn_join_yes.setOnClickListener(this);
        Constants.isNotNeedShowDialog = false;
        // Initial state: only the layout_config_pbrv panel is visible, and the name panel and
        // success panel stay hidden until a result arrives.
        layout_config_pbrv.setVisibility(View.VISIBLE);
        layout_config_device.setVisibility(View.GONE);
        layout_config_succes.setVisibility(View.GONE);
        config_tv_join_one.setVisibility(View.VISIBLE);
        config_tv_join_two.setVisibility(View.GONE);
        config_tv_join_one.setText(R.string.addConfig_text_bandDevice2User);
        config_devicenameet.setText("");
        String regMac = getArguments().getString(REGMAC);
        // Colons are stripped, so "AA:BB:CC" becomes "AABBCC"; this stripped form is what
        // isExistRegDevice is asked about.
        mRegMac = regMac.replace(":","");
        mRegDSN = getArguments().getString(REGDSN);
        String tmpRegMac = mRegDSN;
        // A semicolon marks an AP-mode record in the form dsn;hostVer;fwVer;modelId;setupToken.
        // For example "D1;h;f;M1;T1" gives mRegDSN "D1", mMoldeId "M1" and mSetupToken "T1". The
        // record must hold at least five fields, or the indexing below throws.
        if(tmpRegMac.contains(";")){
            mRegistrationType = AylaDevice.RegistrationType.APMode;
            String[] dsns = tmpRegMac.split(";");
            mRegDSN = dsns[0];
            mHostVer =  dsns[1];
            mFwVer = dsns[2];
            mMoldeId =dsns[3];
            mSetupToken = dsns[4];
        }else{
            mRegistrationType = AylaDevice.RegistrationType.SameLan;
            // This compares the original MAC, colons included. When the caller passed the same
            // value for both arguments there is no real DSN, so mRegDSN becomes null and the
            // candidate fetch runs without a DSN.
            if(regMac.equals(mRegDSN)){
                mRegDSN = null;
            }
        }
        // A device already known for this MAC skips registration entirely and goes straight to the
        // success panel; in that case no name listener is registered.
        boolean isExist =  HHScenesAndDeviceNameHandler.sharedInstance().isExistRegDevice(mRegMac);
        if(isExist){
            Constants.isNotNeedShowDialog = true;
            layout_config_pbrv.setVisibility(View.GONE);
            layout_config_succes.setVisibility(View.VISIBLE);
            layout_config_device.setVisibility(View.GONE);
        }else{
            // The listener receives the existSameName, notExistName and networkError callbacks
            // after the name check; onDetach removes it again.
            HHScenesAndDeviceNameHandler.sharedInstance().addListener(this);
            // Resets the candidate-fetch attempt counter before the first fetch, which increments
            // it to 1.
            failedTryNum = 0;
            if(mRegistrationType == AylaDevice.RegistrationType.SameLan) {
                HHLog.writeMsg(HHConfigNewDeviceSuccessOLDFragment.class,Log.VERBOSE, "mRegistrationType SameLan");
                fetchCandidateAndRegister(mRegDSN, AylaDevice.RegistrationType.SameLan, null);
            }else if(mRegistrationType == AylaDevice.RegistrationType.APMode) {
                HHLog.writeMsg(HHConfigNewDeviceSuccessOLDFragment.class,Log.VERBOSE,"mRegistrationType APMode");
                startRegisterDevice(mRegDSN,mSetupToken);
            }
        }

        return mView;
    }
    @Override
    public void onDetach() {
        super.onDetach();
        HHScenesAndDeviceNameHandler.sharedInstance().removeListener(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Re-applied on every resume so the action bar title is correct when the user returns to
        // this screen.
        updateActionBarInfo(HHMainActivity.getInstance(), R.string.CND_text_addDevice);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.config_voiceControlBtn){
            // Switches to the device list first, then opens the voice-control wizard 500 ms later
            // on the handler's thread, after the list has had time to show.
            HHMainActivity.getInstance().showDeviceList();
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
            // The ignore button and the OK button on the unmatched panel both leave the flow by
            // popping back to the root screen.
            HHMainActivity.getInstance().popBackstackToRoot();
        }else if(v.getId() == R.id.config_unmatched_okBtn){
            HHMainActivity.getInstance().popBackstackToRoot();
        }else if(v.getId() == R.id.config_btn_join_yes){
            // Hides the soft keyboard before validation, so the toast or wait dialog that follows
            // is not covered.
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(
                        getActivity().getWindow().getDecorView().getWindowToken(), 0);
            checkDeviceName();
        }else {
            // Any other registered view closes the keyboard and registers mCandidate as a same-LAN
            // device, with no DSN and no token.
            KeybordS.closeKeybord(config_devicenameet,getContext());
            registerNewDevice_OnClick(v);
        }
    }
    /**
     * Validates the entered name before the server-side uniqueness check. The name is trimmed,
     * then must be 1 to 32 characters long with no emoji and no special characters; the first rule
     * that fails shows a toast and stops. For example, a 33-character name is rejected before the
     * emptiness test is reached.
     */
    private void checkDeviceName() {
        String devicename = config_devicenameet.getText().toString().trim();
        if(devicename.length()>32){
            Toast.makeText(getContext(), R.string.deviceDetail_MSG_deviceNameTips, Toast.LENGTH_SHORT).show();
            return;
        }
        if(devicename.equals("")){
            Toast.makeText(getContext(),R.string.addConfig_text_enterDeviceName,Toast.LENGTH_SHORT).show();
            return;
        }
        if(EmojiFilter.containsEmoji(devicename)){
            Toast.makeText(getContext(),R.string.deviceDetail_MSG_deviceNameTips,Toast.LENGTH_SHORT).show();
            return;
        }
        if(CharacterUtils.isExistSpecialCharacters(devicename)){
            Toast.makeText(getContext(),R.string.deviceDetail_MSG_deviceNameTips,Toast.LENGTH_SHORT).show();
            return;
        }
        HHMainActivity.getInstance().showWaitDialog(R.string.CND_MSG_registeringDeviceTitle,
                R.string.CND_MSG_registeringDeviceBody);
        // The result comes back asynchronously through existSameName, notExistName or
        // networkError, each of which must dismiss the wait dialog shown above.
        HHScenesAndDeviceNameHandler.sharedInstance().startCheckName(devicename,this);

    }

    /**
     * Retry entry reached from MSG_registerDevcieFailed. Unlike startRegister it neither resets
     * the attempt counter nor checks isRegister, so the retry count keeps growing across attempts.
     */
    private void tryRegisterCanidate(){
        registerCandidate(mRegCandidate, mRegDSN, mRegistrationType,mRegToken);
    }
    AylaRegistrationCandidate mRegCandidate;
    private String mRegToken;
    /**
     * Starts a fresh registration round: it ignores repeated calls while isRegister is set and
     * resets the attempt counter, which registerCandidate then increments to 1.
     */
    private void startRegister() {
        if(isRegister){
            return;
        }
        isRegister = true;
        failedReigsterTryNum = 0;
        registerCandidate(mRegCandidate, mRegDSN, mRegistrationType,mRegToken);
    }
    private void registerNewDevice_OnClick(View view){
        registerCandidate(mCandidate,null,AylaDevice.RegistrationType.SameLan,null);
    }
    /**
     * Fetches a same-LAN candidate without a DSN and keeps only the result; errors are ignored, so
     * mCandidate keeps its previous value.
     */
    private void findNewDevice() {
        _aylaRegistration.fetchCandidate(null, AylaDevice.RegistrationType.SameLan, new Response.Listener<AylaRegistrationCandidate>() {
            @Override
            public void onResponse(AylaRegistrationCandidate candidate) {
                mCandidate = candidate;
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError aylaError) {

            }
        });
    }


    /**
     * Message codes sent to mHandler. Each one moves the screen to a step or outcome of the
     * candidate, confirmation or registration flow.
     */
    private final int MSG_STARTSHOWWIFI = 2;
    private final int MSG_REGESITDEVICE = 0;


    private final int MSG_TIMEOUT = 1;
    private final int MSG_FOUNDNEWDEVICE = 3;

    private final int MSG_fetchCandidateAndRegisterSucces = 5;
    private final int MSG_fetchCandidateAndRegisterFailed = 6;
    private final int MSG_fetchCandidateAndRegisterFailedTry = 7;
    private final int MSG_noSupportDevice = 8;
    private final int MSG_deviceOffLine = 9;
    private final int MSG_registerDevcieFailed = 10;
    /**
     * Candidate fetches made so far. It is compared with mTryNum, so the fetch is tried 5 times in
     * all, each attempt after a 5-second wait, before the unmatched panel is shown.
     */
    private int failedTryNum = 0;
    private final int mTryNum = 5;
    /**
     * Value passed to confirmDeviceConnected as its first argument.
     */
    private final int mConDeviceConnection = 60;
    /**
     * Registration attempts in the current round. An error gives up only when this exceeds
     * mReigsterTryNum: attempt 1 and attempt 2 retry, and attempt 3 fails, so there are 3 tries in
     * all.
     */
    private int failedReigsterTryNum = 0;
    private final int mReigsterTryNum = 2;

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // No code in this class sends MSG_REGESITDEVICE or MSG_FOUNDNEWDEVICE; the name
                // check reaches startRegister through notExistName instead.
                case MSG_REGESITDEVICE:
                    startRegister();
                    break;
                case MSG_FOUNDNEWDEVICE:
                    break;
                case MSG_fetchCandidateAndRegisterSucces:{
                    AylaRegistrationCandidate candidate = (AylaRegistrationCandidate) msg.obj;
                    // The DSN and token are passed as null; the panel only needs the candidate and
                    // the registration type.
                    fetchCandidateAndRegisterSucces(candidate,null,mRegistrationType,null);
                    break;
                }
                case MSG_fetchCandidateAndRegisterFailed:{
                    AylaError e =(AylaError) msg.obj;
                    fetchCandidateAndRegisterFailed(e);
                    break;
                }
                case MSG_fetchCandidateAndRegisterFailedTry:
                    // Each retry goes back through fetchCandidateAndRegister, which increments
                    // failedTryNum again and waits another 5 seconds.
                    fetchCandidateAndRegister(mRegDSN,mRegistrationType,null);
                    break;
                case MSG_noSupportDevice:
                    deviceNoSupport(null);
                    break;
                case MSG_deviceOffLine:
                    confirmDeviceConnectionFailed(null);
                    break;
                case MSG_registerDevcieFailed:
                    tryRegisterCanidate();
                    break;
            }

        }
    };

    private String mHostVer = "";
    private String mFwVer = "";
    private String mMoldeId = "";
    private String mSetupToken = "";
    private String mRegMac = "";
    private String mRegDSN = "";
    private AylaSetup _aylaSetup;
    private AylaDevice.RegistrationType mRegistrationType = AylaDevice.RegistrationType.SameLan;
    /**
     * AP-mode entry. It creates the setup object that exitSetup later relies on, then confirms
     * that the device reached the cloud. An empty setup token is passed on as null. If creating
     * the setup object throws, the error is only logged and shown in a toast, and the progress
     * panel stays visible.
     */
    private void startRegisterDevice(String regDSN, String setupToken) {
        try {
            _aylaSetup = new AylaSetup(AMAPCore.sharedInstance().getContext(), AMAPCore.sharedInstance().getSessionManager());
            if(setupToken.equals("")){
                confirmDeviceConnection(regDSN,null);
            }else{
                confirmDeviceConnection(regDSN,setupToken);
            }

        } catch (AylaError e) {
            AylaLog.e(LOG_TAG, "Failed to create AylaSetup object: " + e);
            Toast.makeText(AMAPCore.sharedInstance().getContext(), e.toString(), Toast.LENGTH_LONG).show();
        }
    }
    private void confirmDeviceConnection(final String regDSN,final String setupToken) {
        _aylaSetup.confirmDeviceConnected(mConDeviceConnection,regDSN,setupToken,
                new Response.Listener<AylaSetupDevice>() {
            @Override
            public void onResponse(AylaSetupDevice setupDevice) {
                dismissWaitDialog();
                // A DSN already present in the device manager means the device belongs to this
                // account, so the flow ends at the root screen with a success toast.
                AylaDevice existingDevice = AMAPCore.sharedInstance().getDeviceManager().deviceWithDSN(setupDevice.getDsn());
                if (existingDevice != null) {
                    Logger.logDebug(LOG_TAG, "rn: device [" + setupDevice.getDsn() + "] already registered");
                    MainActivity.getInstance().popBackstackToRoot();
                    Toast.makeText(MainActivity.getInstance(),R.string.connect_to_service_success,Toast.LENGTH_LONG).show();
                } else {
                    // Button-push and display registration types are accepted here but take no
                    // further step.
                    if(mRegistrationType == AylaDevice.RegistrationType.ButtonPush ||
                            mRegistrationType == AylaDevice.RegistrationType.Display){

                    }else if(mRegistrationType == AylaDevice.RegistrationType.APMode){
                        // AP mode builds a candidate locally from the DSN. The model check uses
                        // the model id parsed from the AP-mode record, because this candidate
                        // carries no OEM model.
                        AylaRegistrationCandidate candidate = new AylaRegistrationCandidate();
                        candidate.setDsn(regDSN);
                        if(OEMInfo.fiterSupportDevice(mMoldeId)) {
                            Message msg = new Message();
                            msg.what = MSG_fetchCandidateAndRegisterSucces;
                            msg.obj = candidate;
                            mHandler.sendMessage(msg);
                        }else{
                            Message msg = new Message();
                            msg.what = MSG_noSupportDevice;
                            mHandler.sendMessage(msg);
                        }
                    }else{
                        // Any other registration type falls back to the polling same-LAN candidate
                        // fetch for the confirmed DSN.
                        fetchCandidateAndRegister(regDSN, AylaDevice.RegistrationType.SameLan,null);
                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                    Message msg = new Message();
                    msg.what = MSG_deviceOffLine;
                    mHandler.sendMessage(msg);
                // On confirmation failure, the setup session is closed after the device-offline
                // panel has been queued.
                exitSetup();
            }
        });
    }
    /**
     * Polls for a registration candidate on the executor thread, sleeping 5 seconds before each
     * fetch so the device has time to appear. Results are posted to mHandler. A supported model
     * goes to the naming panel and an unsupported one to the not-supported panel. Errors retry
     * until failedTryNum reaches mTryNum.
     */
    private void fetchCandidateAndRegister(final String regDsn, final AylaDevice.RegistrationType regType,final String regToken) {
        failedTryNum++;
        // A null DSN leaves mRegDSN as it was; an empty DSN clears it to null, so retries repeat
        // the fetch without a DSN.
        if(regDsn!= null){
            if(regDsn.equals("")){
                mRegDSN = null;
            }else{
                mRegDSN = regDsn;
            }
        }
        // Remembered so that startRegister later passes the same token; every caller in this class
        // passes null.
        mRegToken = regToken;
        HHLog.writeMsg(HHConfigNewDeviceSuccessOLDFragment.class,Log.VERBOSE,"failedTryNum "+failedTryNum);
        PelvelinApplicationHandler.FULL_TASK_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                _aylaRegistration.fetchCandidate(regDsn, regType, new Response.Listener<AylaRegistrationCandidate>() {
                    @Override
                    public void onResponse(AylaRegistrationCandidate candidate) {
                        // Stored before the model check so that registerCandidate can later use it
                        // through startRegister.
                        mRegCandidate = candidate;
                        String key = mRegCandidate.getRegistrationToken();
                        // Tokens are secrets; only log whether one is present
                        HHLog.writeMsg(HHConfigNewDeviceSuccessOLDFragment.class,Log.VERBOSE,"mRegCandidate.getRegistrationToken() "+(key != null ? "***" : "null"));
                        key = mRegCandidate.getLan_ip();
                        HHLog.writeMsg(HHConfigNewDeviceSuccessOLDFragment.class,Log.VERBOSE,"mRegCandidate.getLan_ip() "+key);
                        key = mRegCandidate.getDsn();
                        HHLog.writeMsg(HHConfigNewDeviceSuccessOLDFragment.class,Log.VERBOSE,"mRegCandidate.getDsn() "+key);
                        key = mRegCandidate.getMac();
                        HHLog.writeMsg(HHConfigNewDeviceSuccessOLDFragment.class,Log.VERBOSE,"mRegCandidate.getMac() "+key);
                        key = mRegCandidate.getSetupToken();
                        HHLog.writeMsg(HHConfigNewDeviceSuccessOLDFragment.class,Log.VERBOSE,"mRegCandidate.getSetupToken(); "+(key != null ? "***" : "null"));
                        // Only OEM models accepted by OEMInfo.fiterSupportDevice continue; any
                        // other model ends on the not-supported panel.
                        if(OEMInfo.fiterSupportDevice(candidate.getOemModel())) {
                            Message msg = new Message();
                            msg.what = MSG_fetchCandidateAndRegisterSucces;
                            msg.obj = mRegCandidate;
                            mHandler.sendMessage(msg);
                        }else{
                            Message msg = new Message();
                            msg.what = MSG_noSupportDevice;
                            mHandler.sendMessage(msg);
                        }

                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        // With mTryNum at 5, errors on attempts 1 to 4 schedule another fetch, and
                        // the error on attempt 5 shows the unmatched panel.
                        if(failedTryNum>=mTryNum){
                            Message msg = new Message();
                            msg.what = MSG_fetchCandidateAndRegisterFailed;
                            msg.obj = error;
                            mHandler.sendMessage(msg);
                            // Joins the error message, its type and its cause message, or "null"
                            // when there is no cause, into one log line.
                            String key = error.getLocalizedMessage() + "\n\n" + error.getErrorType().toString() + "\n\n" + (error.getCause() != null ? error.getCause().getLocalizedMessage() : null);
                            HHLog.writeMsg(HHConfigNewDeviceSuccessOLDFragment.class,Log.VERBOSE,"MSG_fetchCandidateAndRegisterFailed "+key);
                            HHLog.writeMsg(HHConfigNewDeviceSuccessOLDFragment.class,Log.VERBOSE,"MSG_fetchCandidateAndRegisterFailed "+failedTryNum);
                        }else{
                            Message msg = new Message();
                            msg.what = MSG_fetchCandidateAndRegisterFailedTry;
                            msg.obj = error;
                            mHandler.sendMessage(msg);
                            HHLog.writeMsg(HHConfigNewDeviceSuccessOLDFragment.class,Log.VERBOSE,"MSG_fetchCandidateAndRegisterFailedTry "+failedTryNum);

                        }
                    }
                });
            }
        });
    }
    /**
     * Shows the naming panel with the name field pre-filled from the device type. When the
     * candidate has no OEM model, as with a locally built AP-mode candidate, the model id parsed
     * from the arguments is used instead.
     */
    private void fetchCandidateAndRegisterSucces(final AylaRegistrationCandidate candidate,final String regDsn,
                                                 final AylaDevice.RegistrationType regType,String regToken){
        dismissWaitDialog();
        mRegCandidate = candidate;
        layout_config_device.setVisibility(View.VISIBLE);
        layout_config_pbrv.setVisibility(View.GONE);
        String model = candidate.getOemModel();
        if(model == null){
            model = mMoldeId;
        }
        String devicetype = "";
        OEMInfo.HHDeviceType hhdevicetype = OEMInfo.HHDeviceType.None;
        hhdevicetype = OEMInfo.deviceTypeFromOEMMode(model);
        // Lamp and FloorLamp share one label. Humidifier uses a fixed text, and types with no
        // case, including None, leave the field empty for the user to fill in.
        switch(hhdevicetype){
            case Plug:
                devicetype = getContext().getString(R.string.CND_text_smartPlug);
                break;
            case FloorLamp:
                devicetype = getContext().getString(R.string.CND_text_floorLamp);
                break;
            case Lamp:
                devicetype = getContext().getString(R.string.CND_text_floorLamp);
                break;
            case Socket:
                devicetype = getContext().getString(R.string.CND_text_smartSocket);
                break;
            case WallSwitch:
                devicetype = getContext().getString(R.string.CND_text_wallSwitch);
                break;
            case Humidifier:
                devicetype = "HUMIDIFIER";
                break;
        }
        config_devicenameet.setText(devicetype);
    }
    /**
     * The three failure handlers swap the progress panel for the unmatched panel. This one keeps
     * whatever text the layout already has, while the next two set the not-online or not-supported
     * text.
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
     * Registers the candidate with the cloud account and chooses its token first. An explicit
     * regToken becomes the registration token. When regDsn matches the candidate's DSN (two nulls
     * also count as equal) or the type is AP mode, the setup token from the arguments is used.
     * Otherwise a random 8-character registration token is generated.
     */
    final private void registerCandidate(final AylaRegistrationCandidate candidate,final String regDsn,
                                         final AylaDevice.RegistrationType regType,String regToken) {
        failedReigsterTryNum++;

        if(regToken != null){
            candidate.setRegistrationToken(regToken);
        }else if(TextUtils.equals(regDsn,candidate.getDsn()) || regType == AylaDevice.RegistrationType.APMode){
            candidate.setSetupToken(mSetupToken);
        }else {
            candidate.setRegistrationToken(ObjectUtils.generateRandomToken(8));
        }
        candidate.setRegistrationType(regType);
        // Location is attached only when coarse-location permission is granted. The first provider
        // that has a last known fix supplies both latitude and longitude, and without a fix the
        // candidate is sent with no location.
        int result = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
        if (result == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            // Build the location criteria - request coarse accuracy
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);

            for (String provider: locationManager.getAllProviders()) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    candidate.setLatitude(String.valueOf(location.getLatitude()));
                    candidate.setLongitude(String.valueOf(location.getLongitude()));
                    break;
                }
            }
        }
        // On success, notification setup runs and the product name is changed at the same time.
        // The success panel, isRegister reset and schedule clearing wait for the notification
        // callback.
        _aylaRegistration.registerCandidate(candidate, new Response.Listener<AylaDevice>() {
            @Override
            public void onResponse(AylaDevice newDevice) {
                String key = candidate.getRegistrationToken();
                HHLog.writeMsg(HHConfigNewDeviceSuccessOLDFragment.class,Log.VERBOSE,"candidate "+(key != null ? "***" : "null"));
                dismissWaitDialog();
                HHMainActivity.getInstance().showWaitDialog(R.string.CND_MSG_updatingNotificationsTitle,
                        R.string.CND_MSG_updatingNotificationsBody);
                // Set up the notifications for the new device
                DeviceNotificationHelper helper = new DeviceNotificationHelper(newDevice);
                helper.initializeNewDeviceNotifications(new DeviceNotificationHelper.DeviceNotificationHelperListener() {
                    @Override
                    public void newDeviceUpdated(AylaDevice newDevice, AylaError error) {
                        isRegister = false;
                        HHMainActivity.getInstance().dismissWaitDialog();
                        Constants.isNotNeedShowDialog = true;
                        layout_config_succes.setVisibility(View.VISIBLE);
                        layout_config_device.setVisibility(View.GONE);
                        // After a notification setup error, the device list is fetched again so
                        // the new device still appears.
                        if (error != null) {
                            // Device was updated, but errors happened during notification setup
                            AMAPCore.sharedInstance().getDeviceManager().fetchDevices();
                        } else {
                            // Device was added successfully and notifications are set up.
                        }
                        clearDeviceSchedule(candidate.getDsn());
                    }
                });
                // mSaveDeviceName holds the name that passed the uniqueness check in notExistName;
                // the empty default applies only when registration starts by another path.
                changeDeviceName(mSaveDeviceName,newDevice.getDsn());
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                // The final failure closes any AP-mode setup session, clears isRegister so the
                // user can try again, and shows an error dialog.
                if(failedReigsterTryNum>mReigsterTryNum){
                    dismissWaitDialog();
                    isRegister = false;
                    String key = error.getLocalizedMessage() + "\n\n" + error.getErrorType().toString() + "\n\n" + (error.getCause() != null ? error.getCause().getLocalizedMessage() : null);
                    HHLog.writeMsg(HHConfigNewDeviceSuccessOLDFragment.class,Log.VERBOSE,"candidate "+key);
                    HHLog.writeMsg(HHConfigNewDeviceSuccessOLDFragment.this,Log.VERBOSE,"candidate register failed");
                    exitSetup();
                    // Display an error message
                    AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                    b.setIcon(R.drawable.icon_sunhome);
                    b.setTitle(R.string.CND_MSG_error);
                    b.setMessage(R.string.CND_MSG_regFailed);
                    b.setPositiveButton(R.string.App_BTN_OK, null);
                    b.show();
                } else {
                    HHLog.writeMsg(HHConfigNewDeviceSuccessOLDFragment.class,Log.VERBOSE,"tryRegisterCanidate "+failedReigsterTryNum);
                    // Try again
                    mHandler.sendEmptyMessage(MSG_registerDevcieFailed);
                }
            }
        });
    }
    /**
     * Runs on the executor thread: it looks up the newly registered device by DSN, gets its view
     * model and starts clearing its schedule.
     */
    private void clearDeviceSchedule(final String dsn) {
        PelvelinApplicationHandler.FULL_TASK_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                AMAPCore core = AMAPCore.sharedInstance();
                AylaDevice device = core.getDeviceManager().deviceWithDSN(dsn);
                ViewModel viewModel = core.getSessionParameters().viewModelProvider.viewModelForDevice(device);
                new ClearDeviceSchedule(viewModel.getDevice()).startClearSchedule();
            }
        });
    }

    @Override
    protected void requestScanPermissions() {
        ActivityCompat.requestPermissions(getActivity(), new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION
        }, REQUEST_LOCATION);
    }
    /**
     * Safe to call in either flow: it always dismisses the wait dialog, and it ends the setup
     * session only when startRegisterDevice created one, which happens only in AP mode.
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
                public void onErrorResponse(AylaError error) {
                    AylaLog.e(LOG_TAG, "AylaSetup.exitSetup returned " + error);
                }
            });
        }
    }
    /**
     * Name-check callback when the name is taken. Flags 100, 101 and 102 mean it clashes with a
     * device, a scene or an IR device name, and each shows its own toast.
     */
    @Override
    public void existSameName(String name, int flag) {
        if(flag == 100){
            dismissWaitDialog();
            Toast.makeText(getContext(),R.string.scenes_text_deviceNameExists,Toast.LENGTH_SHORT).show();

        }else if(flag == 101){
            dismissWaitDialog();
            Toast.makeText(getContext(),R.string.scenes_text_sceneNameExists,Toast.LENGTH_SHORT).show();

        }else if(flag == 102){
            dismissWaitDialog();
            Toast.makeText(getContext(),R.string.scenes_text_irDeviceNameExists,Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Name accepted by the uniqueness check, applied through changeDeviceName once registration
     * succeeds.
     */
    String mSaveDeviceName = "";
    @Override
    public void notExistName(String name) {
        mSaveDeviceName = name;
        startRegister();
    }

    @Override
    public void networkError(String msg) {
        dismissWaitDialog();
        Toast.makeText(getContext(),msg,Toast.LENGTH_LONG).show();

    }
    /**
     * Applies the new name to the scenes that reference this DSN.
     */
    private void updateSceneDeviceName(final String deviceName, String dsn) {

        SceneDefaultHandler.getInstance().updateSceneDeviceName(dsn,deviceName);

    }

    /**
     * Looks up the device by DSN and renames it through its view model. The scene references are
     * updated only after the server accepts the new name, and on failure only an error toast is
     * shown.
     */
    private void changeDeviceName(final String newDeviceName, final String dsn) {

        AMAPCore core = AMAPCore.sharedInstance();
        AylaDevice device = core.getDeviceManager().deviceWithDSN(dsn);
        ViewModel viewModel = core.getSessionParameters().viewModelProvider.viewModelForDevice(device);
        Map<String, String> params = new HashMap<>();
        params.put("productName", newDeviceName);
        viewModel.getDevice().updateProductName(newDeviceName, new Response.Listener<AylaAPIRequest.EmptyResponse>() {
            @Override
            public void onResponse(AylaAPIRequest.EmptyResponse response) {
                updateSceneDeviceName(newDeviceName,dsn);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {

                Toast.makeText(HHMainActivity.getInstance(), HHErrorUtils.getUserMessage(getContext(),error, R.string.change_name_fail), Toast.LENGTH_LONG).show();
            }
        });
    }

}
