/*
 * Runs the phone side of adding a new device over Wi-Fi. The phone finds and joins a vendor device
 * access point, has the device scan for nearby networks, and sends it the chosen network name and
 * password. It then rejoins its original network, asks the cloud to confirm the device, and opens
 * a registration or success screen. Each step is an asynchronous AylaSetup call whose success
 * listener starts the next, and the callbacks share the AylaSetup object, the setup device, the
 * setup token and the entered credentials. exitSetup ends the session on errors, completion and
 * detach, while showView swaps four sibling panes that show the current stage.
 */
package com.pelvelin.smarthome.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.util.Predicate;
import com.android.volley.Response;
import com.mitenia.agilelink.AppParameters;
import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.aylasdk.AylaAPIRequest;
import com.mitenia.aylasdk.AylaConnectivity;
import com.mitenia.aylasdk.AylaLog;
import com.mitenia.aylasdk.error.AylaError;
import com.mitenia.aylasdk.error.ErrorListener;
import com.mitenia.aylasdk.error.NetworkError;
import com.mitenia.aylasdk.setup.AylaSetup;
import com.mitenia.aylasdk.setup.AylaSetupDevice;
import com.mitenia.aylasdk.setup.AylaWifiScanResults;
import com.mitenia.aylasdk.setup.AylaWifiStatus;
import com.mitenia.aylasdk.util.ObjectUtils;
import com.pelvelin.smarthome.Constants;
import com.pelvelin.smarthome.HHErrorUtils;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.fragments.adapters.SelectDeviceType;
import com.pelvelin.smarthome.handler.WiFiPasswordSaveHandler;
import com.pelvelin.smarthome.util.NetworkUtils;
import com.pelvelin.smarthome.util.ReplaceUtil;
import com.pelvelin.smarthome.utilview.GifView;
import com.sunvalley.sunhome.R;

/**
 * Besides handling clicks, the fragment is the listener for the AP chooser dialog, the
 * unable-to-connect and manual-connect dialogs, and the device Wi-Fi state callbacks from
 * AylaSetup.
 */
public class HHAddDeviceSetFragment extends HHAppFragment implements View.OnClickListener, HHAddDeviceChooseAPDialog.ChooseAPResults, AylaSetup.DeviceWifiStateChangeListener, HHAddDeviceUnableConnectDialog.IUnableConnect, HHAddDeviceManuallyConnectDialog.IManuallyConnect {
    private static final String LOG_TAG = "HHAddDeviceTipFragment";
    /**
     * Set to true once connectToNewDevice succeeds. Because it is static, the value is shared by
     * every instance of this fragment and outlives any one of them.
     */
    private static boolean _needsExit;
    // Layout widgets
    private View mView;
    // Aayla setup
    private AylaSetup _aylaSetup;
    /**
     * Random 8-character token made fresh on each valid Connect press. It is sent to the device in
     * connectDeviceToService and passed again to confirmDeviceConnected, and the registration
     * screen receives it too.
     */
    private String _setupToken;
    /**
     * Device returned when the phone joins its access point. Its DSN drives every confirm call, so
     * it stays null until connectToDeviceAP succeeds.
     */
    private AylaSetupDevice _setupDevice;
    // Connectivity manager
    private WifiManager _wifiManager;
    // Connection key
    private String _ssid;
    /**
     * SSID of the device access point the phone joined. It is cleared at the start of each connect
     * attempt and used in the Precondition error message.
     */
    private String _deviceSSID;
    /**
     * BSSID of the phone's current network with any surrounding quotes removed, handed to the
     * chooser dialog.
     */
    private String _bssid;
    /**
     * Security type reported by the chooser dialog for the picked network.
     */
    private String _security;
    /**
     * Home network name, taken from the name field on Connect or from the chooser. It is also the
     * key under which the password is saved after confirmation.
     */
    private String _accessPoint;
    // Chose accessPoint dialog
    private HHAddDeviceChooseAPDialog _chooseAPDialog;
    /**
     * Latest device-side scan results. Null until the first fetch, which is the value the chooser
     * dialog is built with.
     */
    private AylaWifiScanResults.Result[] _results;

    /**
     * No arguments are put in a bundle, so all state is built in onCreate and onCreateView.
     */
    public static HHAddDeviceSetFragment newInstance() {
        HHAddDeviceSetFragment fragment = new HHAddDeviceSetFragment();
        return fragment;
    }

    /*
     * Fetch the most recent connection info from the system.
     */
    void updateConnectionInfo() {
        WifiInfo info = _wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            ;
        } else {
            // WifiInfo returns the SSID in double quotes, so the anchored pattern strips one
            // leading and one trailing quote: "\"Home\"" becomes "Home". When the SSID is null,
            // _ssid keeps its previous value.
            _ssid = info.getSSID().replaceAll("^\"|\"$", "");
            // With a null BSSID the method returns after updating _ssid, leaving the previous
            // _bssid in place.
            if (info.getBSSID() == null)
                return;
            // JUST format input BSSID if it is not null
            _bssid = info.getBSSID().replaceAll("^\"|\"$", "");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);

        // Get the application context
        Context context = getActivity().getApplication().getApplicationContext();
        // _wifiManager must be assigned before updateConnectionInfo, which dereferences it without
        // a null check.
        _wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Reads _ssid and _bssid here so they are set before onCreateView builds the chooser
        // dialog with them.
        updateConnectionInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only one of the four panes found below is visible at a time; showView enforces that.
        mView = inflater.inflate(R.layout.hh_fragment_adddevice_set, container, false);
        mInstructionView = mView.findViewById(R.id.hh_fragment_adddevice_instruction);
        mEnterwifiView = mView.findViewById(R.id.hh_fragment_adddevcie_enterwifi);
        mFailureView = mView.findViewById(R.id.hh_fragment_adddevice_failure);
        mCDFailureView = mView.findViewById(R.id.hh_fragment_adddevice_cdfailure);
        // Wire up the button
        instruction_next_btn = (Button) mView.findViewById(R.id.instruction_next_btn);
        instruction_showiv = (ImageView) mView.findViewById(R.id.hh_config_showiv);
        instruction_breathinglightgv = (GifView) mView.findViewById(R.id.hh_breathinglightgv);
        instruction_gif = (GifView) mView.findViewById(R.id.gif);
        TextView titleTv = (TextView) mView.findViewById(R.id.addConfig_text_onetv);
        // The title, tip image and animation depend on SelectDeviceType.SDT, the device type
        // picked before this screen.
        titleTv.setText(SelectDeviceType.showPressAndHoldTips(SelectDeviceType.SDT, getContext()));
        enterwifi_next_btn = (Button) mView.findViewById(R.id.enterwifi_next_btn);
        enterwifi_wifipasswordet = (EditText) mView.findViewById(R.id.enterwifi_wifipasswordet);
        enterwifi_wifinameet = (EditText) mView.findViewById(R.id.enterwifi_wifinameet);
        enterwifi_showwifilistibtn = (TextView) mView.findViewById(R.id.enterwifi_showwifilistibtn);
        enterwifi_savePWDcbx = (CheckBox) mView.findViewById(R.id.enterwifi_savePWDcbx);
        enterwifi_configeShowTv = (TextView) mView.findViewById(R.id.enterwifi_configeShowTv);
        failure_retrybtn = (Button) mView.findViewById(R.id.failure_retrybtn);
        cdfailure_showinfotv = (TextView) mView.findViewById(R.id.cdfailure_showinfotv);
        cdfailure_retrybtn = (Button) mView.findViewById(R.id.cdfailure_retrybtn);
        // All buttons route to the single onClick below, which dispatches on the view id.
        enterwifi_next_btn.setOnClickListener(this);
        instruction_next_btn.setOnClickListener(this);
        enterwifi_showwifilistibtn.setOnClickListener(this);
        failure_retrybtn.setOnClickListener(this);
        cdfailure_retrybtn.setOnClickListener(this);
        // Tapping the network name field opens the chooser dialog, the same as the select-network
        // link.
        enterwifi_wifinameet.setOnClickListener(this);
        // Keeps isNeedSavePwd in step with the checkbox. confirmDeviceConnection reads it to
        // decide whether to store the password.
        enterwifi_savePWDcbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isNeedSavePwd = b;
            }
        });
        // The change listener only fires on later changes, so the initial checked state is copied
        // here.
        isNeedSavePwd = enterwifi_savePWDcbx.isChecked();

        int device_tipSource = SelectDeviceType.showDeviceTipsImage(SelectDeviceType.SDT);
        instruction_showiv.setImageResource(device_tipSource);

        int SDT_instruction_breathinglight = SelectDeviceType.showDeviceGif(SelectDeviceType.SDT);
        instruction_breathinglightgv.setMovieResource(SDT_instruction_breathinglight);
        LinearLayout llreset = (LinearLayout) mView.findViewById(R.id.aconfig_devicell);
        // The reset panel in the shared layout is hidden on this screen.
        llreset.setVisibility(View.GONE);
        //设置显示区域颜色
        String selectNetwork = getContext().getString(R.string.CND_text_selectNetwork);
        SpannableString spannableString = new SpannableString(selectNetwork);
        ForegroundColorSpan fc = new ForegroundColorSpan(getContext().getResources().getColor(R.color.app_theme_primary)); // 设置颜色
        // The span covers the whole string, from 0 to its length, so the entire select-network
        // text gets the theme colour.
        spannableString.setSpan(fc, 0, selectNetwork.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        enterwifi_showwifilistibtn.setMovementMethod(LinkMovementMethod.getInstance());
        enterwifi_showwifilistibtn.setText(spannableString);
        String EnterWifiPasswordTips = SelectDeviceType.showCompleteTips(R.string.CND_text_enterWifiPasswordTips, getContext());
        enterwifi_configeShowTv.setText(EnterWifiPasswordTips);
        // Starts on the instruction pane. showView also sets the action bar to step 3.
        showView(mInstructionView);
        // For simplicity we'll create our AP selection dialog now and simply
        // show/hide it when it's needed.
        _chooseAPDialog = HHAddDeviceChooseAPDialog.newInstance(_results, _ssid, _bssid);
        _chooseAPDialog.setListener(this);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared whenever the fragment becomes visible. restart and the failure handlers set it
        // back to true.
        Constants.isNotNeedShowDialog = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared on stop. connectToDeviceAP sets it to true once the phone is on the device
        // access point.
        Constants.isNotCanExit = false;
    }

    @Override
    public void onDetach() {
        // Ending the session here releases the device connection and the AylaSetup listener when
        // the fragment leaves its activity.
        exitSetup();
        super.onDetach();
    }

    @Override
    public void restart() {
        exitSetup();
        Constants.isNotCanExit = false;
        Constants.isNotNeedShowDialog = true;
        HHMainActivity.getInstance().onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fcnd_configbtn) {
        } else if (view.getId() == R.id.enterwifi_next_btn) {//连接wifi
            // Connect button: validates the entered credentials and sends them to the device.
            registerDeviceClick();
        } else if (view.getId() == R.id.instruction_next_btn) {//扫描
            // Start button on the instruction pane: checks permissions and scans for device access
            // points.
            scanButtonClick();
        } else if (view.getId() == R.id.enterwifi_showwifilistibtn) {//选择wifi
            // isAdded guards against showing the same DialogFragment instance a second time while
            // it is already attached.
            if (!_chooseAPDialog.isAdded()) {
                _chooseAPDialog.show(getActivity().getSupportFragmentManager(), "ap");
            }
        } else if (view.getId() == R.id.failure_retrybtn) {
            // Retry on the final failure pane simply leaves this screen. isNotCanExit is cleared
            // first so the back press is allowed.
            Constants.isNotCanExit = false;
            HHMainActivity.getInstance().onBackPressed();
        } else if (view.getId() == R.id.cdfailure_retrybtn) {
            // NetworkUtils reports reachability of a fixed external host through the compareTo
            // callback of the Comparable it is given.
            NetworkUtils.isNetWorkAvailable("www.baidu.com", new Comparable<Boolean>() {
                @Override
                public int compareTo(Boolean isNetwork) {
                    HHMainActivity.getInstance().dismissWaitDialog();
                    if (!isNetwork) {//判断是否可以连外网
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setIcon(R.drawable.icon_sunhome);
                        builder.setTitle(R.string.CND_MSG_error);
                        builder.setMessage(R.string.CND_MSG_wifiNotEnabled);
                        builder.setPositiveButton(R.string.App_BTN_OK, null);
                        builder.show();
                    } else {//可以连外网就再次回调
                        // Once the phone can reach the internet, confirmation is retried with the
                        // DSN and token from the earlier attempt, without sending credentials
                        // again.
                        confirmDeviceConnectionNoNetwork(_setupDevice.getDsn(), _setupToken);
                    }
                    return 0;
                }
            });
        } else if (view.getId() == R.id.enterwifi_wifinameet) {
            if (!_chooseAPDialog.isAdded()) {
                _chooseAPDialog.show(getActivity().getSupportFragmentManager(), "ap");
            }
        }
    }

    //显示对应的view
    private void showView(final View view) {
        // Hides all four panes, then shows the requested one, so exactly one is visible. The
        // action bar step is then chosen from whichever is visible: enter Wi-Fi is step 4,
        // cloud-confirm failure is step 4, final failure is step 5, instructions is step 3.
        mEnterwifiView.setVisibility(View.GONE);
        mInstructionView.setVisibility(View.GONE);
        mFailureView.setVisibility(View.GONE);
        mCDFailureView.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
        if (mEnterwifiView.getVisibility() == View.VISIBLE) {
            // ReplaceUtil puts the step number into the step string. For example, showing the
            // Wi-Fi entry pane yields the step-4 "joining your network" header.
            String getStepInfo = ReplaceUtil.replaceValueByID(R.string.CND_text_JoiningYourNetwork, R.string.CND_text_step, 4, getContext());
            updateActionBarInfo(HHMainActivity.getInstance(), getStepInfo);
        } else if (mFailureView.getVisibility() == View.VISIBLE) {
            String getStepInfo = ReplaceUtil.replaceValueByID(R.string.CND_text_JoiningNetworkFailed, R.string.CND_text_step, 5, getContext());
            updateActionBarInfo(HHMainActivity.getInstance(), getStepInfo);
        } else if (mCDFailureView.getVisibility() == View.VISIBLE) {
            String getStepInfo = ReplaceUtil.replaceValueByID(R.string.CND_text_JoiningNetworkFailed, R.string.CND_text_step, 4, getContext());
            updateActionBarInfo(HHMainActivity.getInstance(), getStepInfo);
        } else if (mInstructionView.getVisibility() == View.VISIBLE) {
            String getStepInfo = ReplaceUtil.replaceValueByID(R.string.CND_text_startConfig, R.string.CND_text_step, 3, getContext());
            updateActionBarInfo(HHMainActivity.getInstance(), getStepInfo);
        }
    }


    // Enable or disable the Wi-Fi input widgets
    private void enableView(boolean flag) {
        // The catch absorbs an exception if this runs before onCreateView has assigned the
        // widgets, which can happen through the dismissWaitDialog override.
        try {
            enterwifi_showwifilistibtn.setEnabled(flag);
            enterwifi_next_btn.setEnabled(flag);
            enterwifi_wifinameet.setEnabled(flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scanButtonClick() {
        // Both coarse and fine location must be granted, because Android only returns Wi-Fi scan
        // results with location access.
        if ((ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

            try {
                // A new AylaSetup session is built on each Start press and registered as this
                // fragment's listener. exitSetup later removes that listener.
                _aylaSetup = new AylaSetup(AMAPCore.sharedInstance().getContext(),
                        AMAPCore.sharedInstance().getSessionManager());
                _aylaSetup.addListener(this);
                doScan();
            } catch (AylaError e) {
                AylaLog.e(LOG_TAG, "Failed to create AylaSetup object: " + e);
                Toast.makeText(AMAPCore.sharedInstance().getContext(),
                        e.toString(), Toast.LENGTH_LONG).show();
            }

        } else {
            // Without both permissions a request is raised. This method does not retry the scan
            // itself.
            requestScanPermissions();
        }
    }

    //连接时的连接方式
    private void registerDeviceClick() {
        //连接时需要最终两个参数
        String password = enterwifi_wifipasswordet.getText().toString().trim();
        _accessPoint = enterwifi_wifinameet.getText().toString().trim();
        // Keeps the entered password until confirmDeviceConnection decides whether to save it.
        showPassowrd = password;//这个变量保存到最后不能清空
        // Checks run in order: empty name, then empty password, then length outside 8 to 63
        // characters. A 7- or 64-character password is rejected and an 8-character one accepted.
        // An empty password always produces an error, so a network without a password cannot be
        // submitted from this form.
        if (_accessPoint.equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.CND_MSG_error);
            builder.setMessage(R.string.CND_MSG_inputWifiName);
            builder.setPositiveButton(R.string.App_BTN_OK, null);
            builder.show();
        } else {
            if (password.equals("")) {//wifi密码为空
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setIcon(R.drawable.icon_sunhome);
                builder.setTitle(R.string.CND_MSG_error);
                builder.setMessage(R.string.CND_MSG_noPassword);
                builder.setPositiveButton(R.string.App_BTN_OK, null);
                builder.show();
            } else {//密码长度必须 8-63 位
                if (password.length() > 63 || password.length() < 8) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setIcon(R.drawable.icon_sunhome);
                    builder.setTitle(R.string.CND_MSG_error);
                    builder.setMessage(R.string.CND_MSG_passwordVaild);
                    builder.setPositiveButton(R.string.App_BTN_OK, null);
                    builder.show();
                } else {
                    // isNotCanExit is cleared before sending credentials, so the user may leave
                    // during the long confirmation.
                    Constants.isNotCanExit = false;
                    _setupToken = ObjectUtils.generateRandomToken(8);
                    connectDeviceToService(_accessPoint, password, _setupToken);
                }
            }
        }
    }

    /**
     * Phone-side discovery of device access points. If the phone is already on one it connects
     * straight away; otherwise it scans and offers the matches.
     */
    private void doScan() {
        // Check if WiFi is enabled first
        AylaConnectivity aylaConnectivity = new AylaConnectivity(getContext());
        // With Wi-Fi off, the method only shows a toast and returns, and nothing else changes.
        if (!aylaConnectivity.isWifiEnabled()) {
            String msg = getString(R.string.CND_MSG_wifiNotEnabled);
            AylaLog.e(LOG_TAG, msg);
            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            return;
        }

        WifiManager mWifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = mWifiManager.getConnectionInfo();
        Log.d("SSID", info.getSSID());
        // startWithVendorSupportWiFi returns the unquoted device SSID when the current network is
        // a device access point, or an empty string otherwise.
        String startWithVendorSupportWiFi = startWithVendorSupportWiFi(info.getSSID().toString());
        if (!startWithVendorSupportWiFi.equals("")) {
            connectToDeviceAP(startWithVendorSupportWiFi);
        } else {
            HHMainActivity.getInstance().showWaitDialog(getString(R.string.CND_text_scanning), getString(R.string.CND_MSG_scanMessage));
            AylaLog.v(LOG_TAG, "rn: returnHostScanForNewDevices");

            // The scan gets a timeout argument of 10, and the predicate keeps only SSIDs that
            // fully match a vendor prefix followed by DEFAULT_REGEX.
            _aylaSetup.scanForAccessPoints(10, new Predicate<ScanResult>() {
                @Override
                public boolean apply(ScanResult input) {
                    // Customize this to include/exclude devices from the list.
                    return isVendorSupportWiFi(input.SSID);
                }
            }, new Response.Listener<ScanResult[]>() {
                @Override
                public void onResponse(ScanResult[] results) {
                    AylaLog.i(LOG_TAG, "found " + results.length + " devices.");

                    // Deal with scan results here by pulling out the newScans list
                    // from the array
                    if (results.length == 0) {
                        dismissWaitDialog();
                        Log.i(LOG_TAG, "nod: handleConnectToHiddenWiFi");
                        HHAddDeviceUnableConnectDialog mDialogUnableConnectDevice = new HHAddDeviceUnableConnectDialog();
                        mDialogUnableConnectDevice.setListener(HHAddDeviceSetFragment.this, HHAddDeviceSetFragment.this);
                        //合并连接失败后的错误显示
                        mDialogUnableConnectDevice.show(getActivity().getSupportFragmentManager(), "UnableConnect");
                    } else {
                        // Collect the AP names; the filter already limited the
                        // results to vendor device APs
                        String[] apNames = new String[results.length];
                        for (int i = 0; i < results.length; i++) {
                            apNames[i] = results[i].SSID;
                        }
                        // Show an AlertDialog with a list of names to choose from
                        if (apNames.length == 1) {
                            checkSSIDServiceLocation(apNames[0]);
                        } else {
                            // With several matches the wait dialog closes and a list with no
                            // preselection (-1) is shown. Picking an entry reopens the wait dialog
                            // and connects to that SSID.
                            dismissWaitDialog();
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(R.drawable.icon_sunhome)
                                    .setTitle(R.string.CND_MSG_chooseNewDevice)
                                    .setSingleChoiceItems(apNames, -1, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            HHMainActivity.getInstance().showWaitDialog(getString(R.string.CND_MSG_connecting), getString(R.string.CND_MSG_connectingToDeviceBody));
                                            checkSSIDServiceLocation(apNames[which]);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton(R.string.App_BTN_Cancel, null)
                                    .create().show();
                        }
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(AylaError error) {
                    // getUserMessage turns the error into display text, falling back to the
                    // scan-error string.
                    String msg = HHErrorUtils.getUserMessage(getContext(), error, R.string.CND_MSG_errorDeviceScan);
                    AylaLog.e(LOG_TAG, "Wifi scan failed:" + error.getMessage());
                    // The session is ended before either message is shown, so a new Start press
                    // begins a fresh scan.
                    exitSetup();
                    // The message text decides the dialog: a message starting with the
                    // location-services phrase shows the enable-location dialog, and anything else
                    // becomes a toast.
                    if (msg.startsWith("Location services are not enabled. ")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setIcon(R.drawable.icon_sunhome);
                        builder.setMessage(R.string.CND_MSG_notEnableLocation);
                        builder.setPositiveButton(R.string.App_BTN_OK, null);
                        builder.show();
                    } else {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

    }

    /**
     * Only delegates to connectToDeviceAP with the chosen SSID.
     */
    private void checkSSIDServiceLocation(String ssid) {
        connectToDeviceAP(ssid);
    }

    private void connectToDeviceAP(String ssid) {
        HHMainActivity.getInstance().updateDialogText(getString(R.string.CND_MSG_connecting), getString(R.string.CND_MSG_connectingToDeviceBody));
        // Cleared so a failed attempt does not leave an earlier device SSID behind.
        _deviceSSID = null;
        try {

            // Joins the device access point with a timeout argument of 20. On success the phone is
            // on the device network and the device can be queried.
            _aylaSetup.connectToNewDevice(ssid, 20, new Response.Listener<AylaSetupDevice>() {
                @Override
                public void onResponse(AylaSetupDevice newDevice) {
                    AylaLog.d(LOG_TAG, "rn: set _needsExit");
                    _needsExit = true;
                    _setupDevice = newDevice;
                    _deviceSSID = ssid;

                    AylaLog.d(LOG_TAG, "rn: calling getNewDeviceScanForAPs. newDevice = " + newDevice.toString());
                    // From here until Connect, isNotCanExit is true, because the phone is attached
                    // to the device access point.
                    Constants.isNotCanExit = true;
                    showView(mEnterwifiView);
                    // refresh=false tells the later fetch to prefill the network name and saved
                    // password.
                    deviceScanForNetworks(false);
                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(AylaError error) {
                    AylaLog.e(LOG_TAG, "failed to connectToDeviceAP. " + error);
                    // A NetworkError shows a toast and ends the session. Any other error offers
                    // the unable-to-connect dialog with its retry path instead.
                    if (error instanceof NetworkError) {
                        Toast.makeText(getActivity(),
                                HHErrorUtils.getUserMessage(getContext(), error, R.string.CND_MSG_retrySetup),
                                Toast.LENGTH_LONG).show();
                        exitSetup();
                    } else {
                        dismissWaitDialog();
                        HHAddDeviceUnableConnectDialog mDialogUnableConnectDevice = new HHAddDeviceUnableConnectDialog();
                        mDialogUnableConnectDevice.setListener(HHAddDeviceSetFragment.this, HHAddDeviceSetFragment.this);
                        //合并连接失败后的错误显示
                        mDialogUnableConnectDevice.show(getActivity().getSupportFragmentManager(), "UnableConnect");
                    }
                }
            });
        } catch (Exception e) {
            // An exception thrown synchronously by connectToNewDevice only shows a generic error
            // dialog, and the session stays open.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setIcon(R.drawable.icon_sunhome);
            builder.setMessage(R.string.CND_MSG_error);
            builder.setPositiveButton(R.string.App_BTN_OK, null);
            builder.show();
        }
    }

    // Starts the device-side scan for access points and then fetches the
    // discovered APs so they can be chosen by the user.
    private void deviceScanForNetworks(final boolean refresh) {
        // The wait dialog text is updated if it is showing and shown if not. When the activity has
        // no progress dialog object, nothing is shown.
        if (HHMainActivity.getInstance()._progressDialog != null) {
            if (HHMainActivity.getInstance()._progressDialog.isShowing()) {
                HHMainActivity.getInstance().updateDialogText(super.getActivity().getString(R.string.CND_MSG_scanningForApsTitle), super.getActivity().getString(R.string.CND_MSG_scanningForApsBody));
            } else {
                HHMainActivity.getInstance().showWaitDialog(super.getActivity().getString(R.string.CND_MSG_scanningForApsTitle), super.getActivity().getString(R.string.CND_MSG_scanningForApsBody));
            }
        }
        // The device scan must finish before its list can be fetched, so the fetch is started from
        // the success listener.
        _aylaSetup.startDeviceScanForAccessPoints(new Response.Listener<AylaAPIRequest.EmptyResponse>() {
            @Override
            public void onResponse(AylaAPIRequest.EmptyResponse response) {
                fetchDeviceScannedNetworks(refresh);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                AylaLog.e(LOG_TAG, "failed to startDeviceScanForAccessPoints:" + error);
                Toast.makeText(getActivity(), HHErrorUtils.getUserMessage(getContext(), error, R.string.unknown_error), Toast.LENGTH_LONG).show();
                exitSetup();
            }
        });
    }

    /**
     * Same scan, started from the chooser's refresh, with no wait dialog. On error it clears the
     * dialog's list and redraws it rather than ending setup.
     */
    private void deviceScanForNetworksForChooseAP(final boolean refresh) {
        _aylaSetup.startDeviceScanForAccessPoints(new Response.Listener<AylaAPIRequest.EmptyResponse>() {
            @Override
            public void onResponse(AylaAPIRequest.EmptyResponse response) {

                fetchDeviceScannedNetworks(refresh);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                _chooseAPDialog.setScanArray(null);
                _chooseAPDialog.refreshView();
            }
        });
    }

    /**
     * Fetches the access points the device has scanned, leaving out unnamed
     * networks and the vendor device APs.
     */
    private void fetchDeviceScannedNetworks(final boolean refresh) {
        // Provide a filter to return only certain results
        Predicate<AylaWifiScanResults.Result> filter = new Predicate<AylaWifiScanResults.Result>() {
            @Override
            public boolean apply(AylaWifiScanResults.Result result) {
                // Drops networks with a null SSID and any SSID that starts with a vendor prefix,
                // so device access points, including this device's own, are not offered as home
                // networks.
                return result.ssid != null && !isShowDeviceScannedNetworks(result.ssid);
            }
        };

        _aylaSetup.fetchDeviceAccessPoints(filter, new Response.Listener<AylaWifiScanResults>() {
            @Override
            public void onResponse(AylaWifiScanResults results) {
                AylaLog.d(LOG_TAG, "rn: chooseAP show");
                dismissWaitDialog();
                // Stores the fetched results and hands the same array to the chooser dialog.
                _results = results.results;
                _chooseAPDialog.setScanArray(_results);
                // The first fetch prefills the form; a refresh only redraws the dialog.
                if (!refresh) {
                    String defaultIndexSSID = "";
                    // Prefers the phone's own network if the device also sees it and it is not
                    // WEP. For example, with the phone on "Home" and the device seeing "Home" as
                    // WPA2, "Home" is prefilled; if "Home" is WEP, getShowSSID picks instead.
                    for (AylaWifiScanResults.Result i : _results) {
                        String ssidTmp = i.ssid;
                        //如果是连接wifi
                        if (ssidTmp.equals(_ssid) && !i.security.equals("WEP")) {
                            defaultIndexSSID = ssidTmp;
                            break;
                        }
                    }
                    if (defaultIndexSSID.equals("")) {
                        defaultIndexSSID = getShowSSID();
                    }
                    //给wifi名称赋值
                    enterwifi_wifinameet.setText(defaultIndexSSID);
                    // The password field is filled with whatever WiFiPasswordSaveHandler has
                    // stored for that SSID.
                    String wiFiPassword = WiFiPasswordSaveHandler.getInstance().getWiFiPassword(defaultIndexSSID);
                    enterwifi_wifipasswordet.setText(wiFiPassword);
                } else {
                    _chooseAPDialog.refreshView();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                AylaLog.e(LOG_TAG, "failed to fetchDeviceAccessPoints. " + error);
                Toast.makeText(getActivity(), HHErrorUtils.getUserMessage(getContext(), error, R.string.unknown_error), Toast.LENGTH_LONG).show();
                exitSetup();
            }
        });
    }

    //显示ssid
    private String getShowSSID() {
        // Returns the last non-WEP SSID in list order, or an empty string when every entry is WEP
        // or the list is empty. For [A WPA2, B WEP, C WPA2] the result is C.
        String ssidTmp = "";
        for (AylaWifiScanResults.Result i : _results) {
            if (!i.security.equals("WEP")) {
                ssidTmp = i.ssid;
            }
        }
        return ssidTmp;
    }

    @Override // Callback from AP Chooser
    public void choseAccessPoint(final String accessPoint, final String security, final String showPassowrd) {
        AylaLog.d(LOG_TAG, "rn: choseAccessPoint: " + accessPoint + "[" + security + "]");
        if (accessPoint == null) {
            exitSetup();
            return;
        }

        // The choice is applied only while the device's LAN mode is active. Otherwise a toast
        // shows the LAN module's last error.
        if (_setupDevice.isLanModeActive()) {
            _accessPoint = accessPoint;
            _security = security;
            enterwifi_wifinameet.setText(accessPoint);
            this.showPassowrd = showPassowrd;
            // An empty password from the dialog is replaced by the saved one for that network, if
            // any.
            if (showPassowrd.equals("")) {
                this.showPassowrd = WiFiPasswordSaveHandler.getInstance().getWiFiPassword(accessPoint);
            }
            enterwifi_wifipasswordet.setText(this.showPassowrd);
        } else {
            if (_setupDevice != null && _setupDevice.getLanModule() != null) {
                AylaError error = _setupDevice.getLanModule().getLastError();
                String msg = String.format(getString(R.string.CND_MSG_lanModeDisable), "" + error);
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void refreshWiFi() {
        _chooseAPDialog.refershWifi();
        deviceScanForNetworksForChooseAP(true);
    }

    @Override
    public void exitConfigSetup() {
        exitSetup();
        HHMainActivity.getInstance().popBackstackToRoot();
    }

    /**
     * Only hides the chooser dialog; the setup session keeps running.
     */
    @Override
    public void closeChooseAP() {
        _chooseAPDialog.dismiss();
    }

    private void connectDeviceToService(final String ssid, final String password, final String setupToken) {
        // The inputs stay disabled until dismissWaitDialog, which this class overrides to enable
        // them again.
        HHMainActivity.getInstance().showWaitDialog(getString(R.string.CND_MSG_confirmNewDeviceTitle), getString(R.string.CND_MSG_confirmConnected));
        enableView(false);
        // The 0.0 defaults are never sent: without a found location, null is passed for both
        // coordinates.
        Double lat = 0.0, lng = 0.0;
        boolean locationFound = false;
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        boolean gpsProviderAvailable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean netProviderAvailable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gpsProviderAvailable || netProviderAvailable) {
            // enabledOnly=false means the best provider is picked even if it is disabled, but this
            // branch only runs when GPS or network location is enabled.
            String provider = locationManager.getBestProvider(criteria, false);
            if ((ActivityCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                    (ActivityCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

                // Only the cached last fix is used, with no new location request, so the result
                // can be null and then no location is sent.
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    lat = location.getLatitude();
                    lng = location.getLongitude();
                    locationFound = true;
                }
            } else {
                AylaLog.e(LOG_TAG, "location permission not granted");
                // Without permission a request is raised and provisioning continues without a
                // location.
                requestScanPermissions();
            }
        }
        // Sends the home network credentials, token and optional location to the device with a
        // timeout argument of 60.
        _aylaSetup.connectDeviceToService(ssid,
                password,
                setupToken,
                locationFound ? lat : null,
                locationFound ? lng : null,
                60,
                new Response.Listener<AylaWifiStatus>() {
                    @Override
                    public void onResponse(AylaWifiStatus response) {
                        // Success continues to the reconnect-and-confirm step using the device's
                        // DSN and the same token.
                        connectMobileToOriginalNetworkAndConfirmDeviceConnection(_setupDevice.getDsn(), setupToken);
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        AylaLog.e(LOG_TAG, "failed to connectDeviceToService:" + error);
                        dismissWaitDialog();
                        // A Precondition error shows a message naming the device SSID, posted to
                        // the main looper. Its OK button ends setup, goes back and kills the
                        // process. Any other error follows the same reconnect-and-confirm path as
                        // success.
                        if (error.getErrorType() == AylaError.ErrorType.Precondition) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                public void run() {
                                    showMessageException(R.string.CND_MSG_manualWifiException, _deviceSSID);
                                }
                            });
                        } else {
                            connectMobileToOriginalNetworkAndConfirmDeviceConnection(_setupDevice.getDsn(), setupToken);
                        }
                    }
                });
    }

    private void connectMobileToOriginalNetworkAndConfirmDeviceConnection(final String dsn, final String setupToken) {
        HHMainActivity.getInstance().updateDialogText(R.string.CND_MSG_confirmNewDeviceTitle, R.string.CND_MSG_confirmConnected);
        // Moves the phone back to the network it used before joining the device access point, with
        // a timeout argument of 20, and only then asks the cloud to confirm.
        _aylaSetup.reconnectToOriginalNetwork(20,
                new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                    @Override
                    public void onResponse(AylaAPIRequest.EmptyResponse response) {
                        confirmDeviceConnection(dsn, setupToken);
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        AylaLog.e(LOG_TAG, "failed to connectMobileToOriginalNetworkAndConfirmDeviceConnection. " + error);
                        connectMobileToOriginalNetworkFailedHandler();
                    }
                }
        );
    }

    /**
     * If the internet is unreachable, shows the confirm-failure pane, whose retry rechecks
     * reachability and then confirms again. If it is reachable, setup ends and the final failure
     * pane is shown.
     */
    private void connectMobileToOriginalNetworkFailedHandler() {
        NetworkUtils.isNetWorkAvailable("www.baidu.com", new Comparable<Boolean>() {
            @Override
            public int compareTo(Boolean isNetwork) {
                HHMainActivity.getInstance().dismissWaitDialog();
                if (!isNetwork) {//判断是否可以连外网
                    dismissWaitDialog();
                    cdfailure_showinfotv.setText(getString(R.string.CND_text_failedToConfirmDevice));
                    showView(mCDFailureView);
                } else {//可以连外网就退出
                    exitSetup();
                    showView(mFailureView);
                    // Set after the failure pane appears so later back navigation skips the
                    // prompt.
                    Constants.isNotNeedShowDialog = true;
                }
                return 0;
            }
        });
    }

    private void confirmDeviceConnection(final String dsn, final String setupToken) {
        // Asks the cloud whether the device with this DSN checked in using this token, waiting up
        // to 30 seconds.
        _aylaSetup.confirmDeviceConnected(30, //timeout in seconds
                dsn,
                setupToken,
                new Response.Listener<AylaSetupDevice>() {
                    @Override
                    public void onResponse(AylaSetupDevice response) {
                        // The session is ended before navigating away. The password is then saved
                        // for _accessPoint: the entered one if the checkbox is ticked, or an empty
                        // string, which replaces any stored value.
                        exitSetup();
                        String oemModelName = response.getOemModel();
                        if (oemModelName == null) {
                            oemModelName = "";
                        }
                        if (isNeedSavePwd) {
                            WiFiPasswordSaveHandler.getInstance().saveWiFiPassword(_accessPoint, showPassowrd);
                        } else {
                            WiFiPasswordSaveHandler.getInstance().saveWiFiPassword(_accessPoint, "");
                        }
                        // A DSN unknown to the device manager opens the registration screen; an
                        // already known DSN goes straight to the success screen.
                        if (AMAPCore.sharedInstance().getDeviceManager().deviceWithDSN(dsn) == null) {
                            HHMainActivity.getInstance().pushFragment(HHAddDeviceResigterFragment.newInstance(setupToken, dsn, oemModelName));
                        } else {
                            HHMainActivity.getInstance().pushFragment(HHAddDeviceSuccessFragment.newInstance("", false, false, dsn));
                        }
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        AylaLog.e(LOG_TAG, "failed to confirmDeviceConnection." + error);
                        confirmDeviceConnectionFailedHandler();
                    }
                }
        );
    }

    /**
     * Same reachability branching as the reconnect-failure handler, so both failures end on the
     * same panes.
     */
    private void confirmDeviceConnectionFailedHandler() {
        NetworkUtils.isNetWorkAvailable("www.baidu.com", new Comparable<Boolean>() {
            @Override
            public int compareTo(Boolean isNetwork) {
                HHMainActivity.getInstance().dismissWaitDialog();
                if (!isNetwork) {//判断是否可以连外网
                    dismissWaitDialog();
                    cdfailure_showinfotv.setText(getString(R.string.CND_text_failedToConfirmDevice));
                    showView(mCDFailureView);
                } else {//可以连外网就退出
                    exitSetup();
                    showView(mFailureView);
                    Constants.isNotNeedShowDialog = true;
                }
                return 0;
            }
        });
    }

    /**
     * Used only by the retry path. It always opens the registration screen, without saving the
     * password or checking whether the DSN is already known.
     */
    private void confirmDeviceConnectionSuccessHandler(AylaSetupDevice response, String dsn, String setupToken) {
        dismissWaitDialog();
        String oemModelName = response.getOemModel();
        if (oemModelName == null) {
            oemModelName = "";
        }
        HHMainActivity.getInstance().pushFragment(HHAddDeviceResigterFragment.newInstance(setupToken, dsn, oemModelName));
    }

    /**
     * Retry path from the confirm-failure pane, with a longer 60-second confirmation and no resend
     * of credentials.
     */
    private void confirmDeviceConnectionNoNetwork(final String dsn, final String setupToken) {
        HHMainActivity.getInstance().showWaitDialog(R.string.CND_MSG_confirmNewDeviceTitle, R.string.CND_MSG_confirmConnected);
        _aylaSetup.confirmDeviceConnected(60, //timeout in seconds
                dsn,
                setupToken,
                new Response.Listener<AylaSetupDevice>() {
                    @Override
                    public void onResponse(AylaSetupDevice response) {
                        confirmDeviceConnectionSuccessHandler(response, dsn, setupToken);
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                        AylaLog.e(LOG_TAG, "failed to confirmDeviceConnection." + error);
                        // On this second failure the session ends and the final failure pane is
                        // shown, with no further retry.
                        exitSetup();
                        showView(mFailureView);
                    }
                }
        );

    }

    /**
     * Safe to reach before any scan because of the null check. _aylaSetup is never cleared, so
     * each later call sends another exitSetup request on the same object. The listener is removed
     * first so no state callbacks arrive after teardown.
     */
    private void exitSetup() {
        dismissWaitDialog();
        if (_aylaSetup != null) {
            _aylaSetup.removeListener(this);
            _aylaSetup.exitSetup(
                    new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                        @Override
                        public void onResponse(AylaAPIRequest.EmptyResponse response) {
                            AylaLog.d(LOG_TAG, "AylaSetup.exitSetup returned success");
                        }
                    },
                    new ErrorListener() {
                        @Override
                        public void onErrorResponse(AylaError error) {
                            AylaLog.e(LOG_TAG, "AylaSetup.exitSetup returned " + error);
                        }
                    }
            );
        }
    }

    /**
     * Information dialog whose OK button ends setup and goes back one screen.
     */
    private void showMessage(int resId, Object... args) {
        new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.icon_sunhome)
                .setTitle(getString(R.string.App_text_attention))
                .setMessage(getString(resId, args))
                .setPositiveButton(R.string.App_BTN_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        exitSetup();
                        HHMainActivity.getInstance().onBackPressed();
                    }
                })
                .create().show();
    }

    /**
     * Like showMessage, but OK also ends the app's process after going back.
     */
    private void showMessageException(int resId, Object... args) {
        new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.icon_sunhome)
                .setTitle(getString(R.string.App_text_attention))
                .setMessage(getString(resId, args))
                .setPositiveButton(R.string.App_BTN_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        exitSetup();
                        HHMainActivity.getInstance().onBackPressed();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                })
                .create().show();
    }

    @Override // from DeviceWifiStateChangeListener
    public void wifiStateChanged(String state) {
        AylaLog.d(LOG_TAG, "wifiStateChanged, currentState:" + state);
    }

    @Override
    public void tryAgain() {
        doScan();
    }

    @Override
    public void connectedHandler() {
        doScan();
    }

    /**
     * Returns false when there is no active network, otherwise whether that network is available.
     */
    private boolean isNetworkInfoAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null) {
            return netInfo.isAvailable();
        }
        return false;
    }

    //改写父方法，根据需求
    @Override
    protected void dismissWaitDialog() {
        super.dismissWaitDialog();
        enableView(true);
    }

    /**
     * A plain prefix test with no separator required, so any SSID beginning with a listed vendor
     * prefix counts.
     */
    private boolean isShowDeviceScannedNetworks(String ssid) {
        boolean flag = false;
        for (String str : AppParameters.supportVendorWIFI) {
            if (ssid.startsWith(str)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Requires a prefix followed by "-", in either raw or quoted form. For a prefix "XY", both
     * "XY-1A2B" and "\"XY-1A2B\"" return "XY-1A2B"; the quoted form loses its first and last
     * character. A non-match returns an empty string.
     */
    private String startWithVendorSupportWiFi(String ssid) {
        String ssidTmp = "";
        for (String str : AppParameters.supportVendorWIFI) {
            if (ssid.startsWith(str + "-")) {
                ssidTmp = ssid;
                break;
            }
            if (ssid.startsWith("\"" + str + "-")) {
                ssidTmp = ssid.substring(1, ssid.length() - 1);
                break;
            }
        }
        return ssidTmp;
    }

    /**
     * String.matches needs the whole SSID to match, and the prefix is treated as regex text. For
     * prefix "XY", "XY-A1B2" matches, while "XY_A1" and "XY-" do not.
     */
    private boolean isVendorSupportWiFi(String ssid) {
        boolean flag = false;
        for (String str : AppParameters.supportVendorWIFI) {
            if (ssid.matches(str + DEFAULT_REGEX)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    private Button instruction_next_btn;
    private ImageView instruction_showiv;
    private GifView instruction_breathinglightgv;

    private Button enterwifi_next_btn;
    private TextView enterwifi_showwifilistibtn;
    private EditText enterwifi_wifipasswordet;
    private CheckBox enterwifi_savePWDcbx;
    /**
     * Mirrors the save-password checkbox and is read when confirmation succeeds.
     */
    private boolean isNeedSavePwd;
    private TextView enterwifi_configeShowTv;
    private EditText enterwifi_wifinameet;
    private GifView instruction_gif;

    private Button failure_retrybtn;

    private TextView cdfailure_showinfotv;
    private Button cdfailure_retrybtn;

    /**
     * Password carried from entry or the chooser to the save step after confirmation.
     */
    private String showPassowrd;
    /**
     * The four panes swapped by showView: instructions, Wi-Fi entry, final failure and
     * cloud-confirm failure.
     */
    private View mInstructionView;
    private View mEnterwifiView;
    private View mFailureView;
    private View mCDFailureView;

    /**
     * A dash followed by 1 to 64 letters, digits or dashes. It is appended to each vendor prefix
     * in isVendorSupportWiFi.
     */
    private static final String DEFAULT_REGEX = "-[0-9a-zA-Z-]{1,64}";
    /**
     * A dash followed by exactly 12 letters or digits.
     */
    private static final String DEFAULT_REGEX12 = "-[0-9a-zA-Z]{12}";
    /**
     * A dash followed by exactly 4 letters or digits.
     */
    private static final String DEFAULT_REGEX4 = "-[0-9a-zA-Z]{4}";
}
