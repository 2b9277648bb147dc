package com.pelvelin.smarthome.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.aylasdk.AylaDevice;
import com.mitenia.aylasdk.error.AylaError;
import com.mitenia.aylasdk.error.ErrorListener;
import com.mitenia.aylasdk.setup.AylaRegistration;
import com.mitenia.aylasdk.setup.AylaRegistrationCandidate;
import com.pelvelin.config.SmartConfigHandler;
import com.pelvelin.config.rtkconfig.ConfigurationDevice;
import com.pelvelin.config.rtkconfig.ConfigurationDevice.DeviceInfo;
import com.pelvelin.config.rtkconfig.SCCtlOps;
import com.pelvelin.config.wificonnection.Wifi;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.logmanage.HHLog;
import com.realtek.simpleconfiglib.SCLibrary;
import com.sunvalley.sunhome.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The smart-config library is set up in onCreate and shut down in onDetach. Every field below
 * lives as long as this fragment, so a second pass through the screen reuses the same arrays and
 * flags.
 */
public class HHConfigNewDeviceFragment extends HHAppFragment implements View.OnClickListener {
	/**
	 * The ordinals of these constants are what getSecurity returns and what DeviceInfo stores as
	 * an int. contectWifi compares stored values against SECURITY_NONE.ordinal(), so reordering
	 * the constants would change the meaning of every stored security type.
	 */
	public enum SECURITY_TYPE {
	    SECURITY_NONE,
	    SECURITY_WEP,
	    SECURITY_PSK,
	    SECURITY_EAP
	};

    private static final String LOG_TAG = "ConfigNewDeviceFragment";

    private static final int CONFIGTIMEOUT = 18000;

    private static final int CONFIGTIMEOUTMIN = 180;

    private static final int RETRYCONCONFIGWIFINUM = 15;

    private static final String defaultPINcode = "";

    /**
     * Number of slots in configuredDevices. showConfiguredList writes one slot per station the
     * library reports, starting at index 0.
     */
    private static final int deviceNumber = 32;

    private LayoutInflater factory;

    private View wifiPW_EntryView;

    private TextView fcnd_showwifilistibtn;

    private EditText fcnd_wifinameet;

    private EditText fcnd_wifipasswordet;

    private Button btn_config_new_device;

    private Button fcnd_foundnewdevicebtn;

    private TextView fcnd_configerrorTv;

    /**
     * Holds the ScanResult that was last examined. GetAllWifiList overwrites it for each scan row,
     * and connect_action leaves it on the row that matched the chosen AP. startToConfigure later
     * rejoins the home AP with it, so a rescan between those two calls changes which network is
     * rejoined.
     */
    private ScanResult g_ScanResult;
    /**
     * Raw scan list returned by the library, in the library's order. connect_action indexes it by
     * position, not by the sorted deviceList order.
     */
    private List<ScanResult> mScanResults;
    protected WifiManager mWifiManager;
    // For Realtek
    private final static String TAG = "Simple Config Wizard";
    /**
     * Starts as the password read from the password file for the selected SSID, then contectWifi
     * replaces it with the typed text. It is used both for the first join and for rejoining the
     * home AP after the soft-AP step.
     */
    private String AP_password = "";
    /**
     * Row index into the sorted deviceList. It is -1 while a scan is running, and then the
     * connected AP's row or 0. Every later step indexes deviceList with it.
     */
    private int g_SingleChoiceID = -1;
    private String PINGet = null;
    private String PINSet = null;
    private String allSSID = "";
    private List<HashMap<String, Object>> wifiArrayList = new ArrayList<HashMap<String, Object>>();
    /**
     * SSIDs that begin with this prefix are treated as device soft APs. The connect methods do not
     * take their "already connected" shortcut for them, and configure_softAP_action only sends the
     * profile once the joined SSID starts with it.
     */
    final String softAP_SSID_prefix = "iFut";

    /**
     * Fixed pool of APNumber slots. GetAllWifiList fills it from index 0 with one entry per
     * distinct non-empty SSID, and aliveFlag 1 marks a used slot.
     */
    DeviceInfo[] APInfo;
    AlertDialog APList_alert;
    AlertDialog.Builder APList_builder;
    /**
     * Describes the home AP the phone is on. GetAllWifiList fills it when a scan row's BSSID
     * matches the current connection, and connect_action fills it after a successful join.
     * obtainWifiList matches its name to preselect a row.
     */
    DeviceInfo SelectedAPInfo;
    /**
     * Devices reported by the library after configuration. showConfiguredList fills them, and
     * getData_confirm_Device lists those with aliveFlag 1.
     */
    DeviceInfo[] configuredDevices;
    DeviceInfo[] deviceList;
    /**
     * Target IPs for removal confirmations. showConfiguredList sizes it with one entry per device
     * that is not checked, and rtk_sc_send_confirm_packet reads it for state 2.
     */
    private String[] delConfirmIP;

    private ProgressDialog pd;
    /**
     * True while the configure stage is running. Cancel, timeout and apConfigFailed clear it, and
     * showConfiguredList only runs if it is still true when the worker thread finishes.
     */
    boolean ConfigureAPProFlag = false;
    boolean DiscovEnable = false;
    boolean uncheckDevice = false;
    boolean isControlSingleDevice = false;
    /**
     * PIN sent to the library and the devices. It is empty unless uncheckDevice_SC copies in the
     * library's default PIN.
     */
    private String pinCodeText = "";
    private String presave_pinCode = "";
    /**
     * Static, so all instances share it. onStart sets it from the application context, and the
     * connect methods hand it to the Wifi helper calls. Those calls run only after a button click,
     * which comes after onStart.
     */
    private static Context context;
    /**
     * Set by GetAllWifiList when the phone is on some Wi-Fi network, and by connect_action to
     * report whether the chosen AP was joined. connect_action returns this flag.
     */
    private boolean WifiConnected = false;
    /**
     * Process-wide singleton that gives access to the library (getSCLib) and to its file helper
     * (getFileOps).
     */
    SmartConfigHandler smartConfigHandler = null;
	private AylaRegistration _aylaRegistration;
    private RelativeLayout fcnd_registerrl;
	public static HHConfigNewDeviceFragment newInstance() {
		return new HHConfigNewDeviceFragment();
	}
	/**
	 * The library is initialised before its message handler is attached and before WifiInit, and
	 * the file helper's key is set from the MAC string only after WifiInit. MsgHandler is created
	 * here on the main thread, so the library's callbacks run on the UI looper.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_aylaRegistration = AMAPCore.sharedInstance().getDeviceManager().getAylaRegistration();
	    smartConfigHandler = SmartConfigHandler.getInstance();
	    smartConfigHandler.getSCLib().rtk_sc_init();
	    smartConfigHandler.getSCLib().TreadMsgHandler = new MsgHandler();
	    smartConfigHandler.getSCLib().WifiInit(getContext());
	    smartConfigHandler.getFileOps().SetKey(smartConfigHandler.getSCLib().WifiGetMacStr());
	}

	/**
	 * Inflates the layout, resets data and SCCtlOps control state, and then queues the first scan
	 * through handler_pd.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.hh_fragment_config_new_device,
				container, false);
		initData();
		initComponent(layout);
		initComponentAction();
        // Message 2 is MSG_STARTSHOWWIFI. The scan starts as soon as the view exists, and its
        // result fills the name and password fields through showSelectWifi.
        handler_pd.sendEmptyMessage(2);
        handler_pd.sendEmptyMessage(3);
		return layout;
	}
	@Override
	public void onStart() {
		super.onStart();
		// Stored in the static field used as the context for the Wifi helper calls in the connect
		// methods.
		context = getActivity().getApplicationContext();//通过getApplicationContext()方法就可以获取一个Application Context
	}
	/**
	 * The SCCtlOps fields are static and outlive this fragment, so the credentials are cleared
	 * here to keep a later instance from starting with this run's SSID, BSSID and password.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		smartConfigHandler.getSCLib().rtk_sc_exit();
		SCCtlOps.ConnectedSSID = null;
		SCCtlOps.ConnectedBSSID = null;
		SCCtlOps.ConnectedPasswd = null;
		DiscovEnable = false;
	}
	@Override
    public void onResume() {
        super.onResume();
        updateActionBarInfo(HHMainActivity.getInstance(), R.string.CND_text_addDevice);
    }

    @Override
    public void onClick(View v) {
		// Dispatches on the view id. The "found new device" button opens the success screen with
		// an empty MAC and a null name, because no device has been identified on that path.
		if (v.getId() == R.id.fcnd_configbtn) {
			configNewDevice_OnClick(v);
		} else if (v.getId() == R.id.fcnd_showwifilistibtn) {
			showWifiList_OnClick(v);
		} else if(v.getId()==R.id.fcnd_foundnewdevicebtn){

			HHMainActivity.getInstance().pushFragment(HHConfigNewDeviceSuccessFragment.newInstance("",null));
		}
    }

    /**
     * Prepares every array before the first scan. Slots are given empty strings rather than nulls,
     * so later name and MAC comparisons do not hit null.
     */
    private void initData() {
        /* For Smart Config */
        int i;
        configuredDevices = new DeviceInfo[deviceNumber];
        for (i = 0; i < deviceNumber; i++) {
            configuredDevices[i] = new DeviceInfo();
            configuredDevices[i].setaliveFlag(1);
            configuredDevices[i].setName("");
            configuredDevices[i].setIP("");
            configuredDevices[i].setmacAdrress("");
            configuredDevices[i].setimg(null);
            configuredDevices[i].setconnectedflag(false);//设置连接标志位
        }

        // The APInfo slots must exist before APList_Clear runs, because it writes to each one.
        APInfo = new DeviceInfo[APNumber];
        for (i = 0; i < APNumber; i++) {
            APInfo[i] = new DeviceInfo();
        }
        SelectedAPInfo = new DeviceInfo();
        APList_Clear();

        // The static credentials may still hold values from an earlier instance. showSelectWifi
        // sets them again when a row is picked.
        SCCtlOps.ConnectedSSID = null;
        SCCtlOps.ConnectedPasswd = null;
    }

    /**
     * Replaces each slot with a fresh object whose aliveFlag is 0. showConfiguredList calls this
     * before writing the stations it receives, so no device from an earlier run stays marked
     * alive.
     */
    private void resetData() {
        int i;
        for (i = 0; i < deviceNumber; i++) {
            configuredDevices[i] = new DeviceInfo();
            configuredDevices[i].setaliveFlag(0);
            configuredDevices[i].setName("");
            configuredDevices[i].setIP("");
            configuredDevices[i].setmacAdrress("");
            configuredDevices[i].setimg(null);
            configuredDevices[i].setconnectedflag(false);//设置连接标志位
        }

    }
	/**
	 * Looks up the views and routes their clicks to onClick. The register panel starts hidden, and
	 * findNewDevice makes it visible when a candidate is found.
	 */
	private void initComponent(View view){
		fcnd_registerrl= (RelativeLayout) view.findViewById(R.id.fcnd_registerrl);
		btn_config_new_device = (Button) view
				.findViewById(R.id.fcnd_configbtn);
		fcnd_showwifilistibtn = (TextView) view
				.findViewById(R.id.fcnd_showwifilistibtn);
		fcnd_wifinameet = (EditText) view.findViewById(R.id.fcnd_wifinameet);
		fcnd_wifipasswordet = (EditText) view.findViewById(R.id.fcnd_wifipasswordet);
		fcnd_foundnewdevicebtn= (Button) view.findViewById(R.id.fcnd_foundnewdevicebtn);
		// Kept invisible until findNewDevice gets a registration candidate.
		fcnd_registerrl.setVisibility(View.INVISIBLE);
		fcnd_configerrorTv=(TextView) view.findViewById(R.id.fcnd_configerrorTv);
		fcnd_configerrorTv.setText("");

		fcnd_showwifilistibtn.setOnClickListener(this);
		btn_config_new_device.setOnClickListener(this);
		fcnd_foundnewdevicebtn.setOnClickListener(this);
	}
	@SuppressLint("SdCardPath")
	private void initComponentAction(){
        SCCtlOps.rtk_sc_control_reset();
	}
    /**
     * Marks all APNumber slots unused and replaces SelectedAPInfo with a blank object.
     * GetAllWifiList calls this before refilling, so the duplicate-SSID check starts from an empty
     * pool and a stale home AP is not kept. deviceList refers to these same objects, so clearing
     * them also blanks the rows of the previous list.
     */
    private void APList_Clear() {
        for (int i = 0; i < APNumber; i++) {
            APInfo[i].setconnectedflag(false);
            APInfo[i].setaliveFlag(0);
            APInfo[i].setName("");
            APInfo[i].setIP("");
            APInfo[i].setmacAdrress("");
            APInfo[i].setsecurityType(0);
            APInfo[i].setimg(null);
        }
        SelectedAPInfo = new DeviceInfo();
        SelectedAPInfo.setconnectedflag(false);
        SelectedAPInfo.setaliveFlag(0);
        SelectedAPInfo.setName("");
        SelectedAPInfo.setIP("");
        SelectedAPInfo.setmacAdrress("");
        SelectedAPInfo.setsecurityType(0);
        SelectedAPInfo.setimg(null);
    }
    /**
     * Number of devices handed to the library in SoftAPInit and rtk_sc_set_deviceNum.
     */
    private static int cfgDeviceNumber = 1;
    /**
     * True while the phone is joining the chosen AP. The cancel button of the connecting dialog
     * clears it, connect_action checks it between attempts and while waiting, and the connect
     * thread starts configuration only while it is still true.
     */
    boolean ConnectAPProFlag = false;
    Thread connectAPThread = null;
    /**
     * Progress timer thread of the configure stage. Interrupting it is how cancel, failure and
     * success stop the 180 s countdown.
     */
    Thread backgroundThread = null;
    private String CurrentControlIP;
    /**
     * Upper bound on distinct APs kept from one scan, and the size of APInfo. It is static final,
     * so initData can use it although it is declared later in the class.
     */
    private static final int APNumber = 100;
    /**
     * Message codes for handler_pd. Background threads send these codes instead of touching views.
     */
    private final int MSG_STARTSHOWWIFI = 2;
    private final int MSG_PDDISMISS = 0;
    private final int MSG_TIMEOUT = 1;
    private final int MSG_FOUNDNEWDEVICE = 3;
    private final int MSG_CONFIGFAILED = 4;
    private final int MSG_WIFIPWDERROR = 5;
    private final int MSG_DEVICEISBLINKING = 6;
    private final int MSG_CONNECT5G = 7;
    /**
     * Private file of "mac,pin;" records, one per configured device.
     */
    private static final String pinfileName = "prePINFile";
    /**
     * Private file of "ssid,password;" records. showSelectWifi reads it, and connect_action
     * appends to it or rewrites it.
     */
    private static final String pwfileName = "preAPInfoFile";
    /**
     * True means the configure stage is over: cancelled, timed out, or ended by library message 6
     * or -1. The wait loops in both connect methods and in Configure_action stop once it is true.
     * It starts true, so connect_action and startToConfigure clear it before they wait.
     */
    boolean TimesupFlag_cfg = true;
    boolean TimesupFlag_rename = false;
    boolean ShowCfgSteptwo = false;
    boolean isScanFinish = false;
	/**
	 * Each message adds one step to pd. backgroundThread sends one every 1.8 s, so 100 steps take
	 * about 180 s. The handler is bound to the looper of the thread that constructs the fragment.
	 */
	Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.incrementProgressBy(1);
		}
	};

	/**
	 * Turns message codes into dialog and error-text changes on the looper this handler belongs
	 * to. Background threads post here instead of changing views themselves.
	 */
	Handler handler_pd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int hh_all_wave_progress;
			switch (msg.what) {
			case MSG_PDDISMISS:
				if (pd.isShowing()) {
					pd.dismiss();
				}
				break;
			// Sleeps ten times for one second on the handler's own thread and dismisses pd after
			// the tenth sleep.
			case MSG_TIMEOUT:
				hh_all_wave_progress = 10;
				while (hh_all_wave_progress > 0) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					hh_all_wave_progress--;
					if (hh_all_wave_progress == 0) {
						pd.dismiss();
					}
				}
				break;
			case MSG_STARTSHOWWIFI:
				startShowWifi();
				break;
			case MSG_CONFIGFAILED:
				handlerMessageConfigFailded();
				break;
			case MSG_WIFIPWDERROR:
				handlerMessageWifiPWDError();
				break;
			case MSG_DEVICEISBLINKING:
				handlerMessageDeviceIsBlinking();
				break;
			case MSG_CONNECT5G:
				handlerMessageConnect5G();
				break;
			default:
				break;
			}
		}
	};

    /**
     * A tap on a row of the AP dialog selects that row through showSelectWifi, which fills the
     * name and password fields, and then closes the dialog.
     */
    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            showSelectWifi(which);
            dialog.dismiss();
        }
    };

	private void handlerMessageConfigFailded(){		
		fcnd_configerrorTv.setText(R.string.CND_MSG_ConfigFailed);
	}
	private void handlerMessageWifiPWDError(){
		fcnd_configerrorTv.setText(R.string.CND_MSG_verifyWIFIPWD);
	}
	/**
	 * Besides showing the text, this runs the -11 teardown: progress is set to full, the timer
	 * thread is stopped and pd is dismissed.
	 */
	private void handlerMessageDeviceIsBlinking(){
		fcnd_configerrorTv.setText(R.string.CND_MSG_deviceIsBlinking);
        apConfigFailed(-11);
	}
	private void handlerMessageConnect5G(){
		fcnd_configerrorTv.setText(R.string.CND_MSG_connect5G);
	}
	/**
	 * obtainWifiList sleeps while Wi-Fi turns on and while it scans, so it runs on a new thread.
	 * The result is then applied on the UI thread, which dismisses pd if one exists and fills the
	 * fields from the preselected row.
	 */
	private void startShowWifi(){
    	new Thread(){
			public void run() {
				super.run();
				obtainWifiList();
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (pd != null) {
							pd.dismiss();
						}
						showSelectWifi(g_SingleChoiceID);
					}
				});
			}
		}.start();
    }
	/**
	 * Scans and builds deviceList sorted by name, then sets g_SingleChoiceID to the connected AP's
	 * row or 0. If Wi-Fi is off it is switched on and polled once a second with no time limit,
	 * then 3 s are allowed for a scan. Runs on a worker thread from startShowWifi and from the
	 * click handler.
	 */
	private void obtainWifiList() {
        // Reset so that no stale row index is used while the scan rebuilds the list.
        g_SingleChoiceID = -1 ;
        WifiManager mWifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager.isWifiEnabled() == false) {
            smartConfigHandler.getSCLib().WifiOpen();
            do {
                SystemClock.sleep(1000);
            } while (((WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled() == false);
            smartConfigHandler.getSCLib().WifiStartScan();
            SystemClock.sleep(3000);
        }
        GetAllWifiList();
        // The file helper's key is set again from the MAC string, after Wi-Fi may have just been
        // switched on above.
        smartConfigHandler.getFileOps().SetKey(smartConfigHandler.getSCLib().WifiGetMacStr());

        // GetAllWifiList fills APInfo from index 0 without gaps, so this counts the distinct named
        // APs. Example: 12 scan rows with 2 hidden SSIDs and 1 repeated SSID leave slots 0 to 8
        // used, and deviceCount is 9.
        int deviceCount = 0;
        for (int index = 0; (index < mScanResults.size()) && (index < APNumber); index++) {
            if (APInfo[index].getaliveFlag() == 1) {
                deviceCount++;
            }
        }

        // The entries are the APInfo objects themselves, not copies. The DeviceInfo created just
        // before each assignment is replaced at once.
        deviceList = new DeviceInfo[deviceCount];
        for (int i = 0; i < deviceCount; i++) {
            if ((i < APNumber) && (APInfo[i] != null)
                    && (APInfo[i].getaliveFlag() == 1)) {
                deviceList[i] = new DeviceInfo();
                deviceList[i] = APInfo[i];
            }
        }

        // ---------- Sort wifi list
        DeviceInfo key = new DeviceInfo();
        int j;
        // Stable insertion sort by name, ignoring case. Example: "beta", "Alpha", "gamma" becomes
        // "Alpha", "beta", "gamma". APs with equal names keep their scan order.
        for (int i = 0; i < deviceCount; i++) {
            key = deviceList[i];
            j = i - 1;
            while ((j >= 0)
                    && (deviceList[j].getName().compareToIgnoreCase(key
                    .getName()) > 0)) {
                deviceList[j + 1] = deviceList[j];
                j = j - 1;
            }
            deviceList[j + 1] = key;
        }

        // When the phone is already on a network, the row whose name equals SelectedAPInfo's name
        // is preselected. Otherwise row 0 is chosen, including when the list is empty;
        // showSelectWifi then returns at once.
        if (WifiConnected) {
            for (int i = 0; i < deviceCount; i++) {
                String homeAPSSID = SelectedAPInfo.getName();
                if (deviceList[i].getName().equals(homeAPSSID)) {
                    g_SingleChoiceID = i;
                    SCCtlOps.isHiddenSSID = false;
                    return;
                }
            }
        }
        g_SingleChoiceID = 0;
        SCCtlOps.isHiddenSSID = false;
    }

	
	/**
	 * Runs a blocking scan on a worker thread, then shows a single-choice dialog on the UI thread.
	 * setCancelable(false) means only a row or the button closes it.
	 */
	public void showWifiList_OnClick(View v) {
        // Each click scans again, so row indexes can shift between clicks. The dialog is built
        // after the scan finishes, using the new deviceList and g_SingleChoiceID.
        new Thread() {
            public void run() {
        obtainWifiList();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
        APList_builder = new AlertDialog.Builder(getActivity(),R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        APList_builder.setCancelable(false);

        SCCtlOps.addNewNetwork = false;
        DeviceAdapter adapter = new DeviceAdapter(getActivity(), deviceList);

        // The row at g_SingleChoiceID is shown as checked. The positive button, labelled Cancel,
        // has no listener and only closes the dialog.
        APList_builder.setSingleChoiceItems(adapter, g_SingleChoiceID,
                onClickListener);
        APList_builder.setPositiveButton(R.string.App_BTN_Cancel, null);
        
        APList_alert = APList_builder.create();

        APList_alert.show();
            }
        });
            }
        }.start();
    }
    /**
     * Starts the whole setup from the configure button: validation, joining the AP, and then
     * configuration.
     */
    public void configNewDevice_OnClick(View v) {
        contectWifi();
    }
    /**
     * Checks the input, shows an indeterminate connecting dialog and starts connectAPThread, which
     * calls connect_action. A join on 2.4 GHz leads to startToConfigure on the UI thread, a join
     * on 5 GHz only shows a message, and a failed join shows the password error unless the user
     * cancelled.
     */
    private void contectWifi(){
		if (fcnd_wifinameet.getText().toString().trim().equals("")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.CND_MSG_error);
			builder.setMessage(R.string.CND_MSG_inputWifiName);
			builder.setPositiveButton(R.string.App_BTN_OK, null);
			builder.show();
			return;
		}
		
		// deviceList comes from the last scan. An empty array means that scan found no AP with a
		// name.
		if (deviceList.length == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.CND_MSG_error);
			builder.setMessage(R.string.CND_MSG_errorDeviceScan);
			builder.setPositiveButton(R.string.App_BTN_OK, null);
			builder.show();
			return;
		}
		// Open or secured is taken from the security ordinal stored for the selected row, not from
		// the typed name.
		boolean openAP = deviceList[g_SingleChoiceID].getsecurityType() == SECURITY_TYPE.SECURITY_NONE
				.ordinal();
		String entrypasswd = fcnd_wifipasswordet.getText().toString().trim();
		if(!openAP && entrypasswd.equals("")){
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setIcon(R.drawable.icon_sunhome);
			builder.setTitle(R.string.CND_MSG_error);
			builder.setMessage(R.string.CND_MSG_noPassword);
			builder.setPositiveButton(R.string.App_BTN_OK, null);
			builder.show();
			return;
		}
		// For a secured AP the accepted length after trimming is 5 to 26 characters inclusive: 4
		// is rejected, 26 accepted, 27 rejected.
		if(!openAP && (entrypasswd.length()>26||entrypasswd.length()<5)){
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setIcon(R.drawable.icon_sunhome);
			builder.setTitle(R.string.CND_MSG_error);
			builder.setMessage(R.string.CND_MSG_minPassword);
			builder.setPositiveButton(R.string.App_BTN_OK, null);
			builder.show();
			return;
		}
        String pw_selectedSSID = fcnd_wifipasswordet.getText().toString().trim();

        // The AP actually joined is deviceList[g_SingleChoiceID], not the text typed in
        // fcnd_wifinameet; the name field is only checked for being non-empty. The password
        // checks above are skipped for an AP of type SECURITY_NONE, so this branch rejects any
        // password typed for it.
        if (deviceList[g_SingleChoiceID].getsecurityType() == SECURITY_TYPE.SECURITY_NONE
                .ordinal()) {
            if (pw_selectedSSID.length() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.CND_MSG_error);
                builder.setMessage(R.string.CND_MSG_inputWifiPWD);
                builder.setPositiveButton(R.string.App_BTN_OK, null);
                builder.show();
                return;
            }
        } else {
            if (pw_selectedSSID.length() == 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.CND_MSG_error);
                builder.setMessage(R.string.CND_MSG_inputWifiPWD);
                builder.setPositiveButton(R.string.App_BTN_OK, null);
                builder.show();
                return;
            }
        }

        // The typed password replaces the one loaded from the password file in showSelectWifi.
        AP_password = pw_selectedSSID;//设置路由密码
        
        // Set before the dialog appears so that its cancel button has a flag to clear.
        // connect_action reads the flag between attempts.
        ConnectAPProFlag = true;//连接路由状态
        // contectWifi is called from onClick on the UI thread, and runOnUiThread runs at once on
        // that thread, so pd exists before connectAPThread starts.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                pd = new ProgressDialog(getActivity(),R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
                pd.setTitle(R.string.CND_MSG_connecting);
                pd.setMessage(getString(R.string.CND_MSG_pleaseWait));
                pd.setIndeterminate(true);
                pd.setCancelable(false);
                // Cancel only clears ConnectAPProFlag. The running connect attempt finishes its
                // current wait, and connect_action then returns false.
                pd.setButton(ProgressDialog.BUTTON_NEGATIVE,
                        getString(R.string.App_BTN_Cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                ConnectAPProFlag = false;
                            }
                        });
                pd.show();
            }
        });

        connectAPThread = new Thread() {
            public void run() {
                try {
                    if (connect_action(g_SingleChoiceID) == true) {
                        // A successful join on a 5 GHz network does not lead to configuration.
                        // Only the 5G notice is shown, and ConnectAPProFlag stays set.
                        if(isWifi5G()){
                            pd.dismiss();
                            handler_pd.sendEmptyMessage(MSG_CONNECT5G);
                        }else{
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    pd.dismiss();
                                    if (ConnectAPProFlag == true) {
                                        ConnectAPProFlag = false;
                                        startToConfigure();
                                    }
                                }
                            });
                        }

                    } else {
                        // The password error is shown only if the user did not cancel. The dialog
                        // is dismissed in both cases.
                        if (ConnectAPProFlag == true) {
                            handler_pd.sendEmptyMessage(MSG_WIFIPWDERROR);
                        }
                        handler_pd.sendEmptyMessage(MSG_PDDISMISS);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };

        connectAPThread.start();

    }
	/**
	 * Selects a row: g_SingleChoiceID and the SCCtlOps SSID and BSSID are set from it, and the
	 * stored password for that SSID is looked up. Example: with the file "Home,abc1;Guest,;",
	 * choosing Guest splits "Guest," into one element, so AP_password becomes empty.
	 */
	private void showSelectWifi(int which) {
        g_SingleChoiceID = which;
        if (deviceList.length == 0) {
            return;
        }
        smartConfigHandler.getFileOps().ParseSsidPasswdFile(
                deviceList[which].getName());
        SCCtlOps.ConnectedSSID = deviceList[which].getName();
        SCCtlOps.ConnectedBSSID = deviceList[which].getmacAdrress();
        String deviceinfo = "";
        String[] devtemp;
        byte[] buffer = new byte[256];

        /* Read Date */
        try {
            // Open the internal storage file for reading.
            FileInputStream instream = getActivity().openFileInput(pwfileName);

            int len;
            // The file is read in chunks of up to 256 bytes, and each trimmed chunk is appended to
            // deviceinfo.
            while ((len = instream.read(buffer)) != -1)
                deviceinfo = deviceinfo + new String(buffer, 0, len).trim();

            instream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("FileNotFoundException", deviceinfo);
        } catch (IOException e) {
            Log.e("IOException", deviceinfo);
        }
        // Cleared first, so an SSID with no record shows an empty password field.
        SCCtlOps.ConnectedPasswd = "";
        AP_password = "";
        if (deviceinfo.length() > 0) {
            devtemp = deviceinfo.split(";");
            for (int i = 0; i < devtemp.length; i++) {
                String[] IPtemp = devtemp[i].split(",");
                if (deviceList[which].getName().equals(IPtemp[0])) {

                    // A record written with an empty password has no second field after split,
                    // because split drops trailing empty strings.
                    if (IPtemp.length > 1) {
                        AP_password = IPtemp[1];
                    }else {
                        AP_password = "";
                    }
                    SCCtlOps.StoredPasswd = AP_password;
                    SCCtlOps.ConnectedPasswd = SCCtlOps.StoredPasswd;
                    break;
                }
            }
        }
        fcnd_wifinameet.setText(SCCtlOps.ConnectedSSID);
        fcnd_wifipasswordet.setText(AP_password);
    }
    /**
     * Records whether the phone is on Wi-Fi and which AP it is on, then rebuilds APInfo from the
     * library's scan results, keeping the first row seen for each non-empty SSID. If a row's BSSID
     * is the current BSSID, that row is marked connected and copied into SelectedAPInfo.
     */
    private void GetAllWifiList() {
        NetworkInfo mWifi_state = ((ConnectivityManager) getActivity().getSystemService(
                Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        String connectedSSID = "";
        String rawSSID = "";
        String connectedBSSID = "";
        String connectedIP = "";
        WifiConnected = false;
        WifiInfo mWifiInfo = ((WifiManager) getActivity().getApplicationContext().getSystemService(
                Context.WIFI_SERVICE)).getConnectionInfo();
        // Any one of the three checks is enough to count the phone as connected.
        if (WifiInfo.getDetailedStateOf(mWifiInfo.getSupplicantState()) == NetworkInfo.DetailedState.CONNECTED
                || mWifi_state.isConnected()
                || mWifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
            rawSSID = mWifiInfo.getSSID();
            connectedBSSID = mWifiInfo.getBSSID();
            // Strips the surrounding quotes that WifiInfo puts around an SSID. Example: "\"Home\""
            // becomes "Home".
            connectedSSID = rawSSID.indexOf("\"") == 0 ? rawSSID.substring(1, rawSSID.length() - 1) : rawSSID;
            int ipAddress = mWifiInfo.getIpAddress();
            int ipPart4 = ipAddress >>> 24;
            int ipRest3 = ipAddress & 0xFFFFFF;
            int ipPart3 = ipRest3 / 65536;
            int ipRest2 = ipRest3 % 65536;
            int ipPart2 = ipRest2 / 256;
            connectedIP = String.valueOf(ipRest2 % 256) + "." + String.valueOf(ipPart2) + "."
                    + String.valueOf(ipPart3) + "." + String.valueOf(ipPart4);
            WifiConnected = true;
            Log.i(TAG, "Connected SSID :" + rawSSID);
            Log.i(TAG, "Connected BSSID:" + connectedBSSID);
        }
        mScanResults = smartConfigHandler.getSCLib().WifiGetScanResults();
        // Clears the pool and SelectedAPInfo before refilling, so the duplicate check and the
        // connected match only see this scan.
        APList_Clear();
        wifiArrayList.clear();
        if (mScanResults != null) {
            int apCount = 0;
            // Stops after APNumber distinct APs, and only the first APNumber scan rows are looked
            // at.
            for (int i = 0; i < mScanResults.size() && apCount < APNumber; i++) {
                if (i < APNumber) {
                    g_ScanResult = mScanResults.get(i);
                    // Hidden networks, which have empty SSIDs, are skipped. The duplicate test
                    // compares names only, so the first BSSID seen for an SSID is kept. Example:
                    // two "Home" rows with BSSIDs A and B keep only A, and the phone is marked
                    // connected only if it is on A.
                    if (g_ScanResult.SSID.length() != 0) {
                        boolean duplicated = false;
                        for (int j = 0; j < APNumber; j++) {
                            if (APInfo[j].getaliveFlag() == 1 && g_ScanResult.SSID.equals(APInfo[j].getName())) {
                                duplicated = true;
                            }
                        }
                        if (!duplicated) {
                            if (SCCtlOps.ConnectedSSID != null && SCCtlOps.ConnectedSSID.length() > 0
                                    && SCCtlOps.ConnectedSSID.equals(g_ScanResult.SSID)) {
                                smartConfigHandler.getSCLib().isWifiConnected(SCCtlOps.ConnectedSSID);
                            }
                            APInfo[apCount].setsecurityType(getSecurity(g_ScanResult));
                            APInfo[apCount].setaliveFlag(1);
                            APInfo[apCount].setName(g_ScanResult.SSID);
                            APInfo[apCount].setmacAdrress(g_ScanResult.BSSID);
                            APInfo[apCount].setconnectedflag(false);
                            if (WifiConnected && rawSSID.length() > 0) {
                                if (connectedSSID.indexOf(rawSSID) >= 0) {
                                    APInfo[apCount].setIP(connectedIP);
                                }
                            } else {
                                APInfo[apCount].setIP("");
                            }
                            // RSSI thresholds in dBm choose the bar icon. Example: -45 gives
                            // rt_signal5, -65 gives rt_signal3, and -85 gives rt_signal1.
                            if (g_ScanResult.level > -50) {
                                APInfo[apCount].setimg(getResources().getDrawable(R.drawable.rt_signal5));
                            } else if (g_ScanResult.level > -60) {
                                APInfo[apCount].setimg(getResources().getDrawable(R.drawable.rt_signal4));
                            } else if (g_ScanResult.level > -70) {
                                APInfo[apCount].setimg(getResources().getDrawable(R.drawable.rt_signal3));
                            } else if (g_ScanResult.level > -80) {
                                APInfo[apCount].setimg(getResources().getDrawable(R.drawable.rt_signal2));
                            } else {
                                APInfo[apCount].setimg(getResources().getDrawable(R.drawable.rt_signal1));
                            }
                            // This BSSID match is what obtainWifiList later uses, through
                            // SelectedAPInfo's name, to preselect the home AP.
                            if (WifiConnected && connectedBSSID.equals(APInfo[apCount].getmacAdrress())
                                    && APInfo[apCount].getName().length() > 0) {
                                APInfo[apCount].setIP(connectedIP);
                                APInfo[apCount].setconnectedflag(true);
                                SelectedAPInfo.setconnectedflag(true);
                                SelectedAPInfo.setName(APInfo[apCount].getName());
                                SelectedAPInfo.setaliveFlag(1);
                                SelectedAPInfo.setimg(APInfo[apCount].getimg());
                                SelectedAPInfo.setIP(APInfo[apCount].getIP());
                                SelectedAPInfo.setmacAdrress(APInfo[apCount].getmacAdrress());
                                SelectedAPInfo.setsecurityType(APInfo[apCount].getsecurityType());
                            }
                            apCount++;
                        }
                    }
                }
            }
        }
    }
    /**
     * Runs the configure stage with three actors: a cancellable progress dialog on the UI thread,
     * backgroundThread counting 100 steps of 1.8 s, and a worker thread that does the soft-AP
     * hand-over, rejoins the home AP, falls back to broadcast configuration if needed and then
     * collects the result. The stage ends by cancel, by the timer running out, or by the worker
     * finishing. Only the worker path reaches showConfiguredList.
     */
    public void startToConfigure() {
        ConfigureAPProFlag = true;
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                fcnd_configerrorTv.setText("");
                pd = new ProgressDialog(getActivity(), R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
                pd.setCancelable(true);
                pd.setTitle(R.string.CND_MSG_cnfigureNewDevice);
                // This later call is the one that takes effect, so the dialog closes only through
                // its cancel button or from code.
                pd.setCancelable(false);
                pd.setMessage(getString(R.string.CND_MSG_configuring));
                pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pd.setProgress(0);
                pd.setMax(100);
                // Cancel stops the library and the soft-AP session, ends the timer and puts up a
                // new indeterminate dialog as pd. That dialog is dismissed when the worker thread
                // finishes, because ConnectAPProFlag was already cleared before startToConfigure
                // ran.
                pd.setButton(ProgressDialog.BUTTON_NEGATIVE,
                        getString(R.string.App_BTN_Cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Log.d(TAG, "Cancel !!!!");
                                ConfigureAPProFlag = false;
                                TimesupFlag_cfg = true;
                                smartConfigHandler.getSCLib().rtk_sc_stop();
                                smartConfigHandler.getSCLib().SoftAP_ss_close();
                                backgroundThread.interrupt();
                                pd = new ProgressDialog(getActivity(), R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
                                pd.setTitle(R.string.CND_MSG_warning);
                                pd.setMessage(getString(R.string.CND_MSG_connectingAP));
                                pd.setIndeterminate(true);
                                pd.setCancelable(false);
                                pd.show();
                            }
                        });
                pd.show();
            }
        });

        /* Progress bar: one step every 1.8 s, fails the configuration when full */
        backgroundThread = new Thread(new Runnable() {
            public void run() {
                int waitStep = 0;
                try {
                    do {
                        if (pd.getProgress() > pd.getMax()) {
                            return;
                        }
                        Thread.sleep(1800);
                        waitStep++;
                        Log.i(TAG, "WAIT: " + waitStep + "%");
                        progressHandler.sendMessage(progressHandler.obtainMessage());
                    } while (waitStep < 100);
                    ConfigureAPProFlag = false;
                    TimesupFlag_cfg = true;
                    smartConfigHandler.getSCLib().rtk_sc_stop();
                    smartConfigHandler.getSCLib().SoftAP_ss_close();
                    handler_pd.sendEmptyMessage(MSG_PDDISMISS);
                    handler_pd.sendEmptyMessage(MSG_CONFIGFAILED);
                } catch (InterruptedException e) {
                    // interrupted when the configuration finishes or is cancelled
                }
            }
        });
        backgroundThread.start();

        // Worker thread. TimesupFlag_cfg is cleared first, because the connect loops stop waiting
        // at once while it is true.
        new Thread() {
            public void run() {
                TimesupFlag_cfg = false;
                int configResult = configure_softAP_action();
                // -11 means no device soft AP was found. The blinking message runs the -11
                // teardown, and the home AP is not rejoined on this path.
                if (configResult == -11) {
                    handler_pd.sendEmptyMessage(MSG_DEVICEISBLINKING);
                    return;
                }
                Log.d(TAG, "re-connect to home AP");
                // Up to 11 attempts to rejoin the home AP, with retry values 0 to 10 and a wait
                // limit of 15 for each. source is false, so the attempt returns at once if the
                // phone is already back on that SSID. After a cancel, TimesupFlag_cfg is true and
                // each attempt skips its wait.
                int retry = 0;
                while (!connect_specific_SSID(g_ScanResult, AP_password, 15, false, retry)) {
                    if (retry >= 10) {
                        break;
                    }
                    retry++;
                }
                Log.d(TAG, "re-connect to home AP end");

                // Up to 100 rounds. Each round waits up to 31 times 100 ms for a connection, then
                // requires nonzero DNS, gateway, server and own address plus a real BSSID. If
                // those are missing it asks WifiManager to reconnect.
                int counter = 0;
                while (counter < 100) {
                    counter++;
                    int counter_ip = 0;
                    do {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (isWiFiConnect()) {
                            break;
                        }
                    } while (counter_ip++ < 30);
                    Log.d(TAG, "hh_back to remote AP=>checkConnected: " + counter + "-" + counter_ip);
                    WifiManager mWifi = (WifiManager) getActivity().getApplicationContext()
                            .getSystemService(Context.WIFI_SERVICE);
                    DhcpInfo dhcpInfo = mWifi.getDhcpInfo();
                    String homeAP_bssid = mWifi.getConnectionInfo().getBSSID();
                    if (homeAP_bssid != null) {
                        if ((dhcpInfo.dns1 != 0) && (dhcpInfo.gateway != 0)
                                && (dhcpInfo.serverAddress != 0)
                                && (dhcpInfo.ipAddress != 0) && homeAP_bssid.length() > 0
                                && !homeAP_bssid.equals("00:00:00:00:00:00")) {
                            break;
                        }
                        Log.w(TAG, "DNS 1: " + IntegerLE2IPStr(dhcpInfo.dns1));
                        Log.w(TAG, "Server IP: " + IntegerLE2IPStr(dhcpInfo.serverAddress));
                        Log.w(TAG, "Default Gateway: " + IntegerLE2IPStr(dhcpInfo.gateway));
                        Log.w(TAG, "IP Address: " + IntegerLE2IPStr(dhcpInfo.ipAddress));
                        Log.w(TAG, "homeAP_bssid: " + homeAP_bssid);
                    } else {
                        Log.e(TAG, "shomeAP bssid is null");
                    }
                    mWifi.reconnect();
                }
                Log.w(TAG, "Connect finish");
                // 1 means the profile reached the soft AP. The thread then waits in 200 ms steps
                // until the library ends the stage through MsgHandler or the bar is full. Any
                // other result, while time remains, falls back to the broadcast path in
                // Configure_action.
                if (configResult == 1) {
                    do {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } while (!TimesupFlag_cfg && pd.getProgress() < 100);
                } else if (!TimesupFlag_cfg && pd.getProgress() < 100) {
                    configResult = Configure_action();
                }
                // Negative results close the stage here. 1 leaves it running so that the station
                // count can be read.
                apConfigFailed(configResult);
                Log.d(TAG, "ReadyCount Finish!!!");
                // Waits up to 40 half-second steps, about 20 s, for the library to report a
                // connected station, unless the stage was cancelled or the bar is full.
                int waitCount = 0;
                while (smartConfigHandler.getSCLib().rtk_sc_get_connected_sta_num() == 0
                        && ConfigureAPProFlag) {
                    if (waitCount++ >= 40) {
                        break;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (pd.getProgress() == 100) {
                        break;
                    }
                }
                int progress = pd.getProgress();
                Log.d(TAG, "----------------------------------------");
                Log.d(TAG, "finish.getProgress()  " + progress);
                Log.d(TAG, "----------------------------------------");
                // ConnectAPProFlag was cleared on the UI thread before startToConfigure ran, so
                // this normally fills the bar, stops the timer and dismisses pd.
                if (!ConnectAPProFlag) {
                    pd.setProgress(100);
                    backgroundThread.interrupt();
                    handler_pd.sendEmptyMessage(MSG_PDDISMISS);
                }
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // Cancel, timeout and apConfigFailed all clear ConfigureAPProFlag, so only
                        // a stage still marked running goes on to read the result.
                        if (ConfigureAPProFlag) {
                            ConfigureAPProFlag = false;
                            showConfiguredList();
                        }
                    }
                });
            }
        }.start();
    }
    /**
     * Adapter for the AP choice dialog over a DeviceInfo array. Each row shows the SSID, a
     * "connected" label when connectedflag is set, and the signal icon chosen in GetAllWifiList.
     */
    static class DeviceAdapter extends ArrayAdapter {
        private static final int RESOURCE = R.layout.hh_rt_wifiap_list;
        private LayoutInflater inflater;

        public DeviceAdapter(Context context, ConfigurationDevice.DeviceInfo[] objects) {
            super(context, RESOURCE, objects);
            inflater = LayoutInflater.from(context);
        }//DeviceAdapter

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Inflates a row only when no recycled view is passed in, and keeps its child views in
            // a ViewHolder tag so that reused rows skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(RESOURCE, null);

                holder = new ViewHolder();
                holder.nameTxVw = (TextView) convertView.findViewById(R.id.title_aplist);
                holder.deviceInfo = (TextView) convertView.findViewById(R.id.info_aplist);
                holder.deviceImg = (ImageView) convertView.findViewById(R.id.signalImg);
                holder.selected = (RadioGroup)convertView.findViewById(R.id.radioButton1);

                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }//else

            DeviceInfo deviceInfo = (DeviceInfo) this.getItem(position);
            holder.nameTxVw.setText(deviceInfo.getName());

            if (deviceInfo.getconnectedflag()) {
                holder.deviceInfo.setText(R.string.CND_text_connected);
            }
            else {
                holder.deviceInfo.setText("");
            }//else

            Drawable wifiImg = deviceInfo.getimg();
            holder.deviceImg.setImageDrawable(wifiImg);
            return (convertView);
        }//getView

        static class ViewHolder {
            TextView nameTxVw;
            TextView deviceInfo;
            ImageView deviceImg;
            RadioGroup selected;
        }
    }
    /**
     * Receives the library's status codes on the main looper. Codes 6 and -1 end the configure
     * stage by stopping the library and setting TimesupFlag_cfg, which the wait loops of the
     * worker thread read.
     */
    private class MsgHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 240: // SiteSurveyFinish
                    Log.d(TAG, "SiteSurveyFinish!!!!");
                    // configure_softAP_action polls allSSID and stops waiting once it is not
                    // empty. The value "ERROR" makes it return -11.
                    allSSID = (String) msg.obj;
                    break;
                case 6:
                    Log.d("MsgHandler", "Config Finish");
                    smartConfigHandler.getSCLib().rtk_sc_stop();
                    TimesupFlag_cfg = true;
                    break;
                case 0:
                    Log.d("MsgHandler", "Config SuccessACK");
                    // Only changes the dialog text. pd is expected to be the configure dialog at
                    // this point.
                    getActivity().runOnUiThread(Cfg_changeMessage);
                    break;
                case -1:
                    Log.e("MsgHandler", "Config Timeout");
                    smartConfigHandler.getSCLib().rtk_sc_stop();
                    TimesupFlag_cfg = true;
                    break;
                case -2:
                    DiscovEnable = false;
                    break;
                case 4:
                    // Sends a confirm with state 3, which goes down the two-packet branch to
                    // CurrentControlIP, and then resets the control state.
                    rtk_sc_send_confirm_packet(3);
                    SCCtlOps.rtk_sc_control_reset();
                    TimesupFlag_rename = true;
                    break;
                default:
                    break;
            }

        }
    }
    /**
     * Posted to the UI thread by MsgHandler to tell the user the device is being awaited.
     */
    private Runnable Cfg_changeMessage = new Runnable() {
        public void run() {
            pd.setMessage(getString(R.string.CND_MSG_waitingDevice));
        }
    };
    /**
     * Any negative result ends the stage: ConfigureAPProFlag is cleared, the bar is set to full,
     * the timer is interrupted and pd is dismissed. 0 and positive results do nothing. -11 only
     * adds a log line, and -99 also stops the library and shows a warning dialog on the UI thread.
     */
    private void apConfigFailed(int configResult) {
        if (configResult < 0) {
            DiscovEnable = true;
            ShowCfgSteptwo = false;
            ConfigureAPProFlag = false;
            pd.setProgress(100);
            backgroundThread.interrupt();//进行中断处理
            handler_pd.sendEmptyMessage(MSG_PDDISMISS);

            switch (configResult) {
                case -11:
                    Log.e(TAG, "Your Speaker is not Found!");
                    break;
                case -99:
                    smartConfigHandler.getSCLib().rtk_sc_stop();
                    ConfigureAPProFlag = false;
                    DiscovEnable = true;
                    ShowCfgSteptwo = false;
                    ConfigureAPProFlag = false;
                    pd.setProgress(100);
                    backgroundThread.interrupt();
                    handler_pd.sendEmptyMessage(MSG_PDDISMISS);

                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(
                                    getActivity());
                            dialog.setTitle(R.string.CND_MSG_warning);
                            dialog.setMessage(R.string.CND_MSG_error);
                            dialog.setPositiveButton(R.string.App_BTN_OK, null);
                            dialog.show();
                        }
                    });
                    break;
                default:
                    break;
            }

        }
    }
    /**
     * Joins one AP with a password and reports success, also writing each step to the HHLog file.
     * connect_action calls it with source true. The steps are: a shortcut if the phone is already
     * on that SSID, reuse of a saved configuration, a new configuration if needed, and then a poll
     * once a second until connected, failed or timed out.
     */
    private boolean connect_select_SSID(ScanResult result_selected, String password, int timeout,boolean source, int count) {
        NetworkInfo.DetailedState diff_get_network_state = NetworkInfo.DetailedState.IDLE;
        NetworkInfo.DetailedState get_network_state = NetworkInfo.DetailedState.IDLE;
        SupplicantState diff_wifi_state = SupplicantState.UNINITIALIZED;
        SupplicantState wifi_state = SupplicantState.UNINITIALIZED;
        boolean active = false;
        String s_SSID = "";

        /* for security */
        String nowSecurity = null;

        try {
            Log.w(TAG, "connect_specific_SSID " + result_selected.frequency
                    + " ("
                    + ieee80211_frequency_to_channel(result_selected.frequency)
                    + ") " + result_selected.SSID + " BSSID:"
                    + result_selected.BSSID + " retryCount: " + count
                    + " timeout:" + timeout);
            HHLog.writeMsg(getActivity(), 16, "connect_specific_SSID " + result_selected.frequency
                    + " ("
                    + ieee80211_frequency_to_channel(result_selected.frequency)
                    + ") " + result_selected.SSID + " BSSID:"
                    + result_selected.BSSID + " retryCount: " + count
                    + " timeout:" + timeout);

            WifiManager mWifi = (WifiManager) getActivity().getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);

			/* Check if connected */
            WifiInfo mWifiInfo = mWifi.getConnectionInfo();
            ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (smartConfigHandler.getSCLib().getConnectedWifiSSID() != null) {
                s_SSID = smartConfigHandler.getSCLib().getConnectedWifiSSID();
                if (s_SSID != null && s_SSID.length() > 0) {
                    if (s_SSID.indexOf("\"") == 0) {
                        s_SSID = s_SSID.substring(1, s_SSID.length() - 1);
                    }
                    // The shortcut is taken only for non-soft-AP SSIDs and when source is false.
                    // connect_action passes true, so the typed password is always applied there.
                    if (result_selected.SSID.equals(s_SSID)
                            && (s_SSID.indexOf(softAP_SSID_prefix) != 0) && !source) {
                        Log.d(TAG, "The " + s_SSID + " is connected.");
                        HHLog.writeMsg(getActivity(), 16, "The " + s_SSID + " is connected.");
                        return true;
                    }
                }
            }

            /* Look for a saved configuration of the selected AP */
            WifiConfiguration config_origin = null;
            boolean connected = false;
            List<WifiConfiguration> existingConfigs = mWifi
                    .getConfiguredNetworks();
            if (existingConfigs != null) {
                for (int i = 0; i < existingConfigs.size(); i++) {
                    config_origin = existingConfigs.get(i);
                    if (config_origin.SSID != null) {
                        s_SSID = config_origin.SSID;
                        if (s_SSID.indexOf("\"") == 0)
                            s_SSID = s_SSID.substring(1, s_SSID.length() - 1);
                    }

                    // A saved configuration matches when it pins this BSSID (not "any") and its
                    // SSID is empty or equal, or when it pins no BSSID and its SSID equals the
                    // scan SSID.
                    if (config_origin.BSSID != null
                            && !config_origin.BSSID
                            .equalsIgnoreCase("any")) {
                        if (config_origin.BSSID.equalsIgnoreCase(result_selected.BSSID)
                                && (s_SSID.length() <= 0
                                || s_SSID.equals(result_selected.SSID))) {
                            connected = true;
                            break;
                        }
                    } else if (s_SSID.length() > 0
                            && s_SSID.equals(result_selected.SSID)) {
                        connected = true;
                        break;
                    }
                }
            }
            if (connected == true) {
                // First tries the saved configuration with the new password, then the _directly
                // variant, and falls back to creating a new network below if both fail.
                nowSecurity = Wifi.ConfigSec.getScanResultSecurity(result_selected);
                config_origin = Wifi.getWifiConfiguration(mWifi,
                        result_selected, nowSecurity);
                if (config_origin != null) {
                    active = Wifi.changePasswordAndConnect(context, mWifi,
                            config_origin, password, 0);
                    if (active == false) {
                        Log.d(TAG, "changePasswordAndConnect_directly");
                        HHLog.writeMsg(getActivity(), 16, "changePasswordAndConnect_directly");
                        config_origin = Wifi.getWifiConfiguration(mWifi,
                                result_selected, nowSecurity);
                        if (config_origin != null) {
                            active = Wifi.changePasswordAndConnect_directly(
                                    context, mWifi, config_origin, password, 0);
                        }
                    } else {
                        String using_wifi_configuration = "Using wifi configuration";
                        Log.i(TAG, using_wifi_configuration);
                        HHLog.writeMsg(getActivity(), 16, using_wifi_configuration);
                    }
                } else {
                    String config_origin_null = "config_origin = null";
                    Log.d(TAG, config_origin_null);
                    HHLog.writeMsg(getActivity(), 16, config_origin_null);
                    active = false;
                }
            } else {
                String wifiConfig_null = "wifiConfig = null";
                Log.d(TAG, wifiConfig_null);
                HHLog.writeMsg(getActivity(), 16, wifiConfig_null);
                active = false;
            }//else

            if (active == false) {
                Log.i(TAG, "To use new wifi configuration");
                HHLog.writeMsg(getActivity(), 16, "To use new wifi configuration");
                // The platform's secure setting for how many open networks to keep, with 10 used
                // when it is absent. It is passed through to the helper.
                int numOpenNetworksKept = Settings.Secure.getInt(getActivity().getContentResolver(),
                        "wifi_num_open_networks_kept", 10);
                Log.d(TAG, "connectToNewNetwork");
                HHLog.writeMsg(getActivity(), 16, "connectToNewNetwork");
                active = Wifi.connectToNewNetwork(getActivity(), mWifi, result_selected, password,
                        numOpenNetworksKept);
                if (active == false) {
                    active = Wifi.connectToNewNetwork_directly(getActivity(), mWifi, result_selected,
                            password, numOpenNetworksKept);
                    // On even attempt numbers, when both ways of adding the network fail, Wi-Fi is
                    // switched off. The wait loop below switches it back on after its first
                    // second, which forces a fresh start. connect_action numbers attempts 1 to 15,
                    // so attempts 2, 4, 6 and so on do this.
                    if (active == false && count % 2 == 0) {
                        Log.w(TAG, "wifiManager.setWifiEnabled(false)");
                        HHLog.writeMsg(getActivity(), 16, "wifiManager.setWifiEnabled(false)");
                        mWifi.setWifiEnabled(false);
                    }
                }
            }

            if (active == false) {
                Log.d(TAG,
                        "=======connect_specific_AP======= enableNetwork: "
                                + String.valueOf(active));
                HHLog.writeMsg(getActivity(), 16,
                        "=======connect_specific_AP======= enableNetwork: "
                                + String.valueOf(active));
            }

            NetworkInfo.DetailedState networkStateNow;
            SupplicantState wifiStateNow;
            int cntIdle = 0;
            int cntGetIP = 0;
            int cntSanning = 0;
            int cntDisconnected = 0;
            int waitCount = 0;
            int waitForSetting = 0;
            // One tick per second. The loop ends on TimesupFlag_cfg, supplicant COMPLETED, 3
            // scanning ticks, 3 disconnected ticks, more than 20 associating or IP ticks,
            // isWiFiConnect, or waitCount reaching timeout. Example with timeout 15 and a state
            // stuck at neither scanning nor obtaining: ticks 1 and 2 reset the count, tick k from
            // 3 on leaves waitCount at k-1, so the loop ends after 16 ticks.
            do {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                waitForSetting++;
                if (TimesupFlag_cfg == true)
                    break;

                if (mWifi.isWifiEnabled() == false) {
                    Log.w(TAG, "wifiManager.setWifiEnabled(true)");
                    HHLog.writeMsg(getActivity(), 16, "wifiManager.setWifiEnabled(true)");
                    mWifi.setWifiEnabled(true);
                }

				/* Skip Wi-Fi state if we know Wi-Fi had connected */
                mWifiInfo = mWifi.getConnectionInfo();
                if (mWifiInfo.getSupplicantState() == SupplicantState.COMPLETED)
                    break;

				/* Show Wi-Fi state */
                networkStateNow = connManager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                        .getDetailedState();
                wifiStateNow = mWifi.getConnectionInfo().getSupplicantState();
                if ((diff_get_network_state != networkStateNow)
                        || (diff_wifi_state != wifiStateNow)) {
                    Log.d(TAG,
                            ("connect AP=== wait" + String.valueOf(waitForSetting)
                                    + " mWifi State: " + networkStateNow + " "
                                    + wifiStateNow + " " + WifiInfo
                                    .getDetailedStateOf(wifiStateNow)));
                    HHLog.writeMsg(getActivity(), 16,
                            ("connect AP=== wait" + String.valueOf(waitForSetting)
                                    + " mWifi State: " + networkStateNow + " "
                                    + wifiStateNow + " " + WifiInfo
                                    .getDetailedStateOf(wifiStateNow)));
                    diff_get_network_state = networkStateNow;
                    diff_wifi_state = wifiStateNow;
                }

                if (wifiStateNow == SupplicantState.SCANNING
                        || WifiInfo.getDetailedStateOf(wifiStateNow) == NetworkInfo.DetailedState.SCANNING) {
                    if(mWifi.pingSupplicant() == false){
                        Log.e(TAG, "wifiManager.pingSupplicant():" + mWifi.pingSupplicant());
                        HHLog.writeMsg(getActivity(), 16, "wifiManager.pingSupplicant():" + mWifi.pingSupplicant());
                    }
                    cntSanning++;
                    if (cntSanning >= 3) {
                        break;
                    }
                }

                if (networkStateNow == NetworkInfo.DetailedState.DISCONNECTED) {
                    cntDisconnected++;
                    if (cntDisconnected >= 3) {
                        break;
                    }
                }

                /* Restart the wait unless the link keeps falling back to scanning */
                if (!(networkStateNow == NetworkInfo.DetailedState.DISCONNECTED && wifiStateNow == SupplicantState.SCANNING && WifiInfo
                        .getDetailedStateOf(wifiStateNow) == NetworkInfo.DetailedState.SCANNING)) {
                    cntIdle++;
                    if (cntIdle < 3) {
                        waitCount = 0;
                    }
                }

                // While association or DHCP is in progress the wait limit is restarted, up to 20
                // such ticks.
                if ((networkStateNow == NetworkInfo.DetailedState.OBTAINING_IPADDR)
                        || (wifiStateNow == SupplicantState.ASSOCIATING)
                        || (WifiInfo.getDetailedStateOf(wifiStateNow) == NetworkInfo.DetailedState.OBTAINING_IPADDR)
                        || (WifiInfo.getDetailedStateOf(wifiStateNow) == NetworkInfo.DetailedState.CONNECTING)) {

                    Log.d(TAG, "getIPretry:" + cntGetIP + " networkStateNow:"
                            + networkStateNow + " "
                            + WifiInfo.getDetailedStateOf(wifiStateNow));
                    HHLog.writeMsg(getActivity(), 16, "getIPretry:" + cntGetIP + " networkStateNow:"
                            + networkStateNow + " "
                            + WifiInfo.getDetailedStateOf(wifiStateNow));
                    cntGetIP++;

                    if (cntGetIP > 20) {
                        break;
                    }
                    waitCount = 0;
                }
                waitCount++;
            }
            while (!isWiFiConnect() && (waitCount < timeout));

            // Joining some other SSID counts as a failure even if a helper call reported success.
            if (mWifi.getConnectionInfo().getSSID() != null) {
                s_SSID = mWifi.getConnectionInfo().getSSID();
                if (s_SSID.indexOf("\"") == 0)
                    s_SSID = s_SSID.substring(1, s_SSID.length() - 1);

                if (!result_selected.SSID.equals(s_SSID)) {
                    Log.e(TAG, "s_result.SSID:" + result_selected.SSID
                            + " v.s. s_SSID:" + s_SSID);
                    HHLog.writeMsg(getActivity(), 16, "s_result.SSID:" + result_selected.SSID
                            + " v.s. s_SSID:" + s_SSID);
                    active = false;
                }

            }

            NetworkInfo mWifi_state_temp;
            mWifi_state_temp = connManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            Log.d(TAG, "mWifi.isConnected() + " + mWifi_state_temp.isConnected());
            // Full success needs both a helper call that returned true and ConnectivityManager
            // reporting Wi-Fi as connected.
            if (active && mWifi_state_temp.isConnected() == true) {
                Log.d(TAG, "SSID is " + s_SSID + " connection spend("
                        + String.valueOf(waitForSetting) + ")s" + " + true");
                HHLog.writeMsg(getActivity(), 16, "SSID is " + s_SSID + " connection spend("
                        + String.valueOf(waitForSetting) + ")s" + " + true");
                return true;
            }

            /* Show Notice */
            HHLog.writeMsg(getActivity(), 16, "Build.VERSION_CODES.N_MR125  android.os.Build.VERSION.SDK_INT "
                    +android.os.Build.VERSION.SDK_INT);
            // Above API 25, supplicant COMPLETED on the right SSID is accepted even when the
            // helper calls returned false. Older versions also require them to have returned true.
            // mWifiInfo is the snapshot from the last tick, or from before the loop if it ended on
            // TimesupFlag_cfg.
            if (android.os.Build.VERSION.SDK_INT > 25) {
                if (mWifiInfo.getSupplicantState() == SupplicantState.COMPLETED
                        && result_selected.SSID.equals(s_SSID)) {
                    Log.d(TAG,
                            "SSID is " + s_SSID + " connection spend("
                                    + String.valueOf(waitForSetting)
                                    + ")s" + " !! + false");
                    HHLog.writeMsg(getActivity(), 16,
                            "SSID is " + s_SSID + " connection spend("
                                    + String.valueOf(waitForSetting)
                                    + ")s" + " + false");
                    return true;
                }

            } else {
                if (active
                        && mWifiInfo.getSupplicantState() == SupplicantState.COMPLETED
                        && result_selected.SSID.equals(s_SSID)) {
                    Log.d(TAG,
                            "SSID is " + s_SSID + " connection spend("
                                    + String.valueOf(waitForSetting)
                                    + ")s" + " !! + false");
                    HHLog.writeMsg(getActivity(), 16,
                            "SSID is " + s_SSID + " connection spend("
                                    + String.valueOf(waitForSetting)
                                    + ")s" + " + false");
                    return true;
                }
            }
            Log.e(TAG, "active:" + active + " mWifi.isConnected():"
                    + mWifi_state_temp.isConnected());
            Log.e(TAG, "SSID is " + s_SSID + " connection spend("
                    + String.valueOf(waitForSetting) + ")s xxxxxxxxxx");

            HHLog.writeMsg(getActivity(), 16, "SSID is " + s_SSID + " connection spend("
                    + String.valueOf(waitForSetting) + ")s xxxxxxxxxx");
            return false;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
	/**
	 * Same join procedure without the HHLog file lines. On every API level it accepts supplicant
	 * COMPLETED on the right SSID as success. startToConfigure uses it to rejoin the home AP with
	 * source false, and configure_softAP_action uses it to join the device soft AP with source
	 * true.
	 */
	private boolean connect_specific_SSID(ScanResult result_selected,
										  String password, int timeout, boolean source, int count) {
        NetworkInfo.DetailedState diff_get_network_state = NetworkInfo.DetailedState.IDLE;
        NetworkInfo.DetailedState get_network_state = NetworkInfo.DetailedState.IDLE;
        SupplicantState diff_wifi_state = SupplicantState.UNINITIALIZED;
        SupplicantState wifi_state = SupplicantState.UNINITIALIZED;
        boolean active = false;
        String s_SSID = "";

        /* for security */
        String nowSecurity = null;

        try {
            Log.w(TAG, "connect_specific_SSID " + result_selected.frequency
                    + " ("
                    + ieee80211_frequency_to_channel(result_selected.frequency)
                    + ") " + result_selected.SSID + " BSSID:"
                    + result_selected.BSSID + " retryCount: " + count
                    + " timeout:" + timeout);

            WifiManager mWifi = (WifiManager) getActivity().getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);

			/* Check if connected */
            WifiInfo mWifiInfo = mWifi.getConnectionInfo();
            ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (smartConfigHandler.getSCLib().getConnectedWifiSSID() != null) {
                s_SSID = smartConfigHandler.getSCLib().getConnectedWifiSSID();
                if (s_SSID != null && s_SSID.length() > 0) {
                    if (s_SSID.indexOf("\"") == 0) {
                        s_SSID = s_SSID.substring(1, s_SSID.length() - 1);
                    }
                    if (result_selected.SSID.equals(s_SSID)
                            && (s_SSID.indexOf(softAP_SSID_prefix) != 0) && !source) {
                        Log.d(TAG, "The " + s_SSID + " is connected.");
                        return true;
                    }
                }
            }

            /* Look for a saved configuration of the selected AP */
            WifiConfiguration config_origin = null;
            boolean connected = false;
            List<WifiConfiguration> existingConfigs = mWifi
                    .getConfiguredNetworks();
            if (existingConfigs != null) {
                for (int i = 0; i < existingConfigs.size(); i++) {
                    config_origin = existingConfigs.get(i);
                    if (config_origin.SSID != null) {
                        s_SSID = config_origin.SSID;
                        if (s_SSID.indexOf("\"") == 0)
                            s_SSID = s_SSID.substring(1, s_SSID.length() - 1);
                    }

                    if (config_origin.BSSID != null
                            && !config_origin.BSSID
                            .equalsIgnoreCase("any")) {
                        if (config_origin.BSSID
                                .equalsIgnoreCase(result_selected.BSSID)
                                && (s_SSID.length() <= 0
                                || s_SSID.equals(result_selected.SSID))) {
                            connected = true;
                            break;
                        }
                    } else if (s_SSID.length() > 0
                            && s_SSID.equals(result_selected.SSID)) {
                        connected = true;
                        break;
                    }
                }
            }
            if (connected == true) {
                nowSecurity = Wifi.ConfigSec
                        .getScanResultSecurity(result_selected);

                config_origin = Wifi.getWifiConfiguration(mWifi,
                        result_selected, nowSecurity);
                if (config_origin != null) {
                    active = Wifi.changePasswordAndConnect(context, mWifi,
                            config_origin, password, 0);
                    if (active == false) {
                        Log.d(TAG, "changePasswordAndConnect_directly");
                        config_origin = Wifi.getWifiConfiguration(mWifi,
                                result_selected, nowSecurity);
                        if (config_origin != null) {
                            active = Wifi.changePasswordAndConnect_directly(
                                    context, mWifi, config_origin, password, 0);
                        }
                    } else {
                        Log.i(TAG, "Using wifi configuration");
                    }
                } else {
                    Log.d(TAG, "config_origin = null");
                    active = false;
                }
            } else {
                Log.d(TAG, "wifiConfig = null");
                active = false;
            }

            if (active == false) {
                Log.i(TAG, "To use new wifi configuration");
                int numOpenNetworksKept = Settings.Secure.getInt(getActivity().getContentResolver(),
                        "wifi_num_open_networks_kept", 10);
                Log.d(TAG, "connectToNewNetwork");
                active = Wifi.connectToNewNetwork(getActivity(), mWifi, result_selected, password,
                        numOpenNetworksKept);
                if (active == false) {
                    active = Wifi.connectToNewNetwork_directly(getActivity(), mWifi, result_selected,
                            password, numOpenNetworksKept);
                    if (active == false && count % 2 == 0) {
                        Log.w(TAG, "wifiManager.setWifiEnabled(false)");
                        mWifi.setWifiEnabled(false);
                    }
                }
            }

            if (active == false) {
                Log.d(TAG,
                        "=======connect_specific_AP======= enableNetwork: "
                                + String.valueOf(active));
            }

            NetworkInfo.DetailedState networkStateNow;
            SupplicantState wifiStateNow;
            int cntIdle = 0;
            int cntSanning = 0;
            int cntDisconnected = 0;
            int cntGetIP = 0;
            int waitCount = 0;
            int waitForSetting = 0;
            do {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                waitForSetting++;
                if (TimesupFlag_cfg == true)
                    break;

                if (mWifi.isWifiEnabled() == false){
                    Log.w(TAG, "wifiManager.setWifiEnabled(true)");
                    mWifi.setWifiEnabled(true);
                }

				/* Skip Wi-Fi state if we know Wi-Fi had connected */
                mWifiInfo = mWifi.getConnectionInfo();
                // The state is read once here for the COMPLETED check and read again below for
                // logging and counting.
                wifiStateNow = mWifiInfo.getSupplicantState();
                if (wifiStateNow == SupplicantState.COMPLETED)

                    break;

				/* Show Wi-Fi state */
                networkStateNow = connManager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                        .getDetailedState();
                wifiStateNow = mWifi.getConnectionInfo().getSupplicantState();
                if ((diff_get_network_state != networkStateNow)
                        || (diff_wifi_state != wifiStateNow)) {
                    Log.d(TAG,
                            ("connect AP=== wait" + String.valueOf(waitForSetting)
                                    + " mWifi State: " + networkStateNow + " "
                                    + wifiStateNow + " " + WifiInfo
                                    .getDetailedStateOf(wifiStateNow)));
                    diff_get_network_state = networkStateNow;
                    diff_wifi_state = wifiStateNow;
                }

                if (wifiStateNow == SupplicantState.SCANNING
                        || WifiInfo.getDetailedStateOf(wifiStateNow) == NetworkInfo.DetailedState.SCANNING) {
                    if(mWifi.pingSupplicant() == false){
                        Log.e(TAG, "wifiManager.pingSupplicant():" + mWifi.pingSupplicant());
                    }
                    cntSanning++;
                    if (cntSanning >= 3) {
                        break;
                    }
                }

                if (networkStateNow == NetworkInfo.DetailedState.DISCONNECTED) {
                    cntDisconnected++;
                    if (cntDisconnected >= 3) {
                        break;
                    }
                }

                /* Restart the wait unless the link keeps falling back to scanning */
                if (!(networkStateNow == NetworkInfo.DetailedState.DISCONNECTED && wifiStateNow == SupplicantState.SCANNING && WifiInfo
                        .getDetailedStateOf(wifiStateNow) == NetworkInfo.DetailedState.SCANNING)) {
                    cntIdle++;
                    if (cntIdle < 3) {
                        waitCount = 0;
                    }
                }

                if ((networkStateNow == NetworkInfo.DetailedState.OBTAINING_IPADDR)
                        || (wifiStateNow == SupplicantState.ASSOCIATING)
                        || (WifiInfo.getDetailedStateOf(wifiStateNow) == NetworkInfo.DetailedState.OBTAINING_IPADDR)
                        || (WifiInfo.getDetailedStateOf(wifiStateNow) == NetworkInfo.DetailedState.CONNECTING)) {

                    Log.d(TAG, "getIPretry:" + cntGetIP + " networkStateNow:"
                            + networkStateNow + " "
                            + WifiInfo.getDetailedStateOf(wifiStateNow));
                    cntGetIP++;

                    if (cntGetIP > 20) {
                        break;
                    }
                    waitCount = 0;
                }
                waitCount++;
            } while (!isWiFiConnect() && (waitCount < timeout));

            if (mWifi.getConnectionInfo().getSSID() != null) {
                s_SSID = mWifi.getConnectionInfo().getSSID();
                if (s_SSID.indexOf("\"") == 0)
                    s_SSID = s_SSID.substring(1, s_SSID.length() - 1);

                if (!result_selected.SSID.equals(s_SSID)) {
                    Log.e(TAG, "s_result.SSID:" + result_selected.SSID
                            + " v.s. s_SSID:" + s_SSID);
                    active = false;
                }

            }

            NetworkInfo mWifi_state_temp;
            mWifi_state_temp = connManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (active && mWifi_state_temp.isConnected() == true) {
                Log.d(TAG, "SSID is " + s_SSID + " connection spend("
                        + String.valueOf(waitForSetting) + ")s" + " + true");
                return true;
            }

            /* Show Notice */
            if (mWifiInfo.getSupplicantState() == SupplicantState.COMPLETED
                    && result_selected.SSID.equals(s_SSID)) {
                Log.d(TAG,
                        "SSID is " + s_SSID + " connection spend("
                                + String.valueOf(waitForSetting)
                                + ")s" + " !! + false");
                return true;
            }
            Log.e(TAG, "active:" + active + " mWifi.isConnected():"
                    + mWifi_state_temp.isConnected());
            Log.e(TAG, "SSID is " + s_SSID + " connection spend("
                    + String.valueOf(waitForSetting) + ")s xxxxxxxxxx");
            return false;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
	/**
	 * Joins the AP chosen in deviceList and remembers it. It finds the matching scan row, retries
	 * the join, waits for association and a full DHCP lease, checks the final SSID, records the AP
	 * in SelectedAPInfo and SCCtlOps, and saves its password. It returns WifiConnected. Any
	 * exception makes it return false.
	 */
	private boolean connect_action(int deviceListID) throws InterruptedException {

		try {
			Long startTime,endTime;
			boolean foundAP = false;
			startTime = System.currentTimeMillis();
			Log.d(TAG,"connect_action START");
			WifiManager mWifi = (WifiManager) getActivity().getApplicationContext().getSystemService(
					Context.WIFI_SERVICE);
			ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(
					Context.CONNECTIVITY_SERVICE);
			if (!(mWifi.isWifiEnabled() || mWifi.getWifiState() == 2/*WifiManager.WIFI_STATE_ENABLING*/) )
				mWifi.setWifiEnabled(true);

			ScanResult result = null;

			// A match needs the same BSSID, a non-empty SSID, and a selected name that ends with
			// the scan SSID. g_ScanResult is left on the row examined last, which is the match
			// when one is found.
			for (int i = 0; i < APNumber; i++) {
				result = mScanResults.get(i);
				g_ScanResult = result;

				/* ---------- Special AP */
				if (deviceList[deviceListID].getmacAdrress().equals(
						result.BSSID)
						&& (result.SSID.length() > 0)
						&& (deviceList[deviceListID].getName().endsWith(result.SSID))) {
					foundAP = true;
					break;
				}

			} // Search Result

			// No matching row makes contectWifi show the password error.
			if (foundAP == false)
				return false;

			// connect_select_SSID stops waiting at once while this flag is true, and it starts
			// true, so it is cleared before the attempts.
			TimesupFlag_cfg = false;

            int connect_CNT = 0;
            boolean result_tmp = false;
			/* Maximum retry times for push button */
			while ((connect_CNT < 15) && ConnectAPProFlag) {
                if (connect_select_SSID(result, AP_password, 15, true, connect_CNT + 1)) {
                    result_tmp = true;
                    break;
                }
                // SSID is not same
                Log.d(TAG, "retry (" + (connect_CNT + 1) + ") to connect remote AP:" + result.SSID);
				connect_CNT++;
			}

			if(result_tmp == true){
                /* Wait for connect through password */
                int wait_connect_CNT = connect_CNT + 1;
                NetworkInfo mWifi_state;
                do {
                    Thread.sleep(500);
                    mWifi_state = connManager
                            .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    wait_connect_CNT++;
                    Log.d(TAG, "=======connect AP======= wait"
                            + String.valueOf(60 - wait_connect_CNT) + " mWifi State: "
                            + mWifi_state.getState());
                    if (ConnectAPProFlag == false) {
                        return false;
                    }
                    /* Rekey Case : Need to reset the wlan to connect. */
                    if ((wait_connect_CNT >= 10) && (wait_connect_CNT <= 15)
                            && mWifi.getWifiState() != 2) {
                        mWifi.setWifiEnabled(true);
                        Log.w(TAG, "wifiManager.setWifiEnabled(true)");
                    }
                } while (mWifi.getConnectionInfo().getSupplicantState() != SupplicantState.COMPLETED
                        && !mWifi_state.isConnected() && wait_connect_CNT <= 60);

                // Up to 100 rounds. Each waits up to 101 times 100 ms for a connection and then
                // needs all four DHCP fields to be nonzero. If they are not, reconnect is
                // requested so that a fresh lease is obtained.
                WifiConnected = false;
                int counter = 0;
                int counter_ip = 0;
                DhcpInfo dhcpInfo = null;
                while (counter < 100) {
                    counter++;
                    counter_ip = 0;
                    do {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (isWiFiConnect()) {
                            break;
                        }
                    } while (counter_ip++ < 100);
                    Log.d(TAG, "connect ation=>checkConnected: "+counter+"-"+counter_ip);

                    WifiManager mWifi1 = (WifiManager) getActivity().getApplicationContext()
                            .getSystemService(Context.WIFI_SERVICE);
                    dhcpInfo = mWifi1.getDhcpInfo();

                    if ((dhcpInfo.dns1 != 0) && (dhcpInfo.gateway != 0)
                            && (dhcpInfo.serverAddress != 0)
                            && (dhcpInfo.ipAddress != 0)) {
                        break;
                    }
                    /* getGateWay will be not always valid, reconnect it to obtain ip */
                    mWifi1.reconnect();
                }//while
                Log.i(TAG, "(target AP)DNS 1: " + IntegerLE2IPStr(dhcpInfo.dns1));
                Log.i(TAG, "(target AP)Server IP: "+ IntegerLE2IPStr(dhcpInfo.serverAddress));
                Log.i(TAG, "(target AP)Default Gateway: "+ IntegerLE2IPStr(dhcpInfo.gateway));
                Log.i(TAG, "(target AP)IP Address: "+ IntegerLE2IPStr(dhcpInfo.ipAddress));
                Log.i(TAG, "(target AP)Subnet Mask: "+ IntegerLE2IPStr(dhcpInfo.netmask));
            }

			// The phone may have ended up on another network, so the final SSID must match the
			// scan row for the join to count.
			if (mWifi.getConnectionInfo().getSSID() != null) {
                String s_result = mWifi.getConnectionInfo().getSSID();
                if (s_result.indexOf("\"") == 0) {
                    s_result = s_result.substring(1,s_result.length() - 1);
                }
                if (result.SSID.equals(s_result) == false) {
                    result_tmp = false;
                }
                Log.d(TAG,
                        "Home AP's SSID is "
                                + mWifi.getConnectionInfo().getSSID() + " ("
                                + mWifi.getConnectionInfo().getBSSID() + ")");
			}

			if (result_tmp == true) {
				WifiConnected = true;
				SelectedAPInfo.setconnectedflag(true);
				SelectedAPInfo.setaliveFlag(1);
				SelectedAPInfo.setName(deviceList[deviceListID].getName());
				SelectedAPInfo.setIP(deviceList[deviceListID].getIP());
				SelectedAPInfo.setmacAdrress(deviceList[deviceListID].getmacAdrress());
				SelectedAPInfo.setsecurityType(deviceList[deviceListID].getsecurityType());
				SelectedAPInfo.setimg(null);

				// Configure_action and configure_softAP_action send these static credentials to
				// the device.
				SCCtlOps.ConnectedSSID = result.SSID;
				SCCtlOps.ConnectedPasswd = AP_password;
			} else {
				WifiConnected = false;
				SelectedAPInfo.setconnectedflag(false);
				SelectedAPInfo.setaliveFlag(0);
				SelectedAPInfo.setName("");
				SelectedAPInfo.setIP("");
				SelectedAPInfo.setmacAdrress("");
				SelectedAPInfo.setsecurityType(0);
				SelectedAPInfo.setimg(null);
			}// else
			// Saves the password keyed by SSID. If no record has this name, a record is appended;
			// otherwise the file is rewritten with this SSID's password replaced. Example:
			// "Home,old;Guest,;" after joining Home with "new" becomes "Home,new;Guest,;".
			if (WifiConnected) {

				/* Read Date */
				String deviceinfo = "";
				String[] devtemp;
				byte[] buffer = new byte[256];
				try {
					FileInputStream instream = getActivity()
							.openFileInput(pwfileName);

					int len;
					while ((len = instream.read(buffer)) != -1)
						deviceinfo = deviceinfo + new String(buffer, 0, len).trim();

					instream.close();
				} catch (FileNotFoundException e) {
					Log.e(TAG, "deviceinfo FileNotFoundException " + deviceinfo);
				} catch (IOException e) {
					Log.e(TAG, "deviceinfo IOException " + deviceinfo);
				}

				if (deviceinfo.length() > 0) {

					devtemp = deviceinfo.split(";");
					int j = 0;
					for (int i = 0; i < devtemp.length; i++) {
						String[] IPtemp = devtemp[i].split(",");
						if ((IPtemp.length > 0)
								&& !SelectedAPInfo.getName().equals(IPtemp[0]))
							++j;
					}// for
					// Don't have this ap before
					if (devtemp.length == j) {
						try {
							FileOutputStream os = this.getActivity()
									.openFileOutput(pwfileName,
											Context.MODE_APPEND);
							os.write(SelectedAPInfo.getName().getBytes());
							os.write(",".getBytes());
							if (SCCtlOps.ConnectedPasswd.length() > 0)
								os.write(SCCtlOps.ConnectedPasswd
										.getBytes());
							else
								os.write("".getBytes());
							os.write(";".getBytes());
							os.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// update password
					else {
						devtemp = deviceinfo.split(";");
						String newdev = "";
						for (int i = 0; i < devtemp.length; i++) {
							String[] IPtemp = devtemp[i].split(",");
							if (!SelectedAPInfo.getName().equals(IPtemp[0])) {
								newdev += devtemp[i] + ";";
							} else {
								devtemp[i] = IPtemp[0] + ","
										+ SCCtlOps.ConnectedPasswd;
								newdev += devtemp[i] + ";";
							}
						}// for
						try {
							FileOutputStream os = this.getActivity()
									.openFileOutput(pwfileName,
											Context.MODE_PRIVATE);
							os.write(newdev.getBytes());
							os.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				} else {
					try {
						FileOutputStream os = this.getActivity()
                                .openFileOutput(pwfileName, Context.MODE_APPEND);
						os.write(SelectedAPInfo.getName().getBytes());
						os.write(",".getBytes());
						os.write(SCCtlOps.ConnectedPasswd.getBytes());
						os.write(";".getBytes());
						os.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}// else
			}
			endTime = System.currentTimeMillis();
            // If the clock went backwards, the elapsed time is computed across the Long range
            // instead of printing a negative value.
            Log.d(TAG,"connect_action END: "+ (endTime >= startTime ? (endTime - startTime) : (Long.MAX_VALUE - startTime + endTime)) + " ms");
			return WifiConnected;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}//connect_action
	/**
	 * Broadcast configuration over the home network. It returns -1 if no SSID is set and -2 if the
	 * phone gets no IP within about 20 s. Otherwise it sends for up to 18 s, or until
	 * TimesupFlag_cfg is set or the bar is full, and returns 1.
	 */
	private int Configure_action() {

        Log.w(TAG,"====================Configure_action R1 Start====================");

		if (SCCtlOps.ConnectedSSID == null)
			return -1;

		int ip = 0;
		int i = 200;
		ip = smartConfigHandler.getSCLib().WifiGetIpInt();
		// Up to 200 polls 100 ms apart for a nonzero IP, about 20 s.
		while ((i > 0) && (ip == 0)) {
			ip = smartConfigHandler.getSCLib().WifiGetIpInt();
			i--;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (ip == 0) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getActivity(),
							R.string.CND_MSG_allocatingIp,
							Toast.LENGTH_SHORT).show();
				}
			});
			return -2;
		}

		smartConfigHandler.getSCLib().rtk_sc_reset();
		if (PINSet == null)
			smartConfigHandler.getSCLib().rtk_sc_set_default_pin("");
		else if (PINSet.length() > 0)
			smartConfigHandler.getSCLib().rtk_sc_set_default_pin("");

		// A typed PIN takes priority. Without one, PINSet is used, which stays null until
		// showConfiguredList sets it.
		if (pinCodeText.length() > 0)
			smartConfigHandler.getSCLib().rtk_sc_set_pin(pinCodeText);
		else
			smartConfigHandler.getSCLib().rtk_sc_set_pin(PINSet);
		smartConfigHandler.getSCLib().rtk_sc_set_ssid(SCCtlOps.ConnectedSSID);
		smartConfigHandler.getSCLib().rtk_sc_set_bssid(SCCtlOps.ConnectedBSSID);
		// The password is passed only when SCCtlOps.IsOpenNetwork is false.
		if (!SCCtlOps.IsOpenNetwork)
			smartConfigHandler.getSCLib().rtk_sc_set_password(SCCtlOps.ConnectedPasswd);
		TimesupFlag_cfg = false;

		smartConfigHandler.getSCLib().rtk_sc_set_deviceNum(cfgDeviceNumber);
		smartConfigHandler.getSCLib().rtk_sc_set_ip(ip);
		smartConfigHandler.getSCLib().rtk_sc_build_profile();

		// Library timing globals set before starting: 18000 ms total and for the old mode, one
		// profile round, 600 ms between profiles, 6 ms between packets, and each packet sent once.
		SCLibrary.TotalConfigTimeMs = 18000;
		SCLibrary.OldModeConfigTimeMs = 18000;
		SCLibrary.ProfileSendRounds = 1;
		SCLibrary.ProfileSendTimeIntervalMs = 600;
		SCLibrary.PacketSendTimeIntervalMs = 6;
		SCLibrary.EachPacketSendCounts = 1;

		Log.i(TAG, "Android v" + android.os.Build.VERSION.RELEASE
				+ " Phone: " + Build.MANUFACTURER + " " + Build.MODEL);

		smartConfigHandler.getSCLib().rtk_sc_start();
		int cntTimeout = 0;
		int cntWifiDisconnect = 0;
		// One-second ticks, at most 18 of them. After 5 disconnected ticks in a row a toast is
		// shown and the counter starts again. Example: disconnected from tick 3 to tick 12 gives
		// toasts at ticks 7 and 12.
		do {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			cntTimeout++;

			if (isWiFiConnect() == false)
				cntWifiDisconnect++;
			else
				cntWifiDisconnect = 0;
			if (cntWifiDisconnect >= 5) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getActivity(),
								R.string.CND_MSG_checkWifi,
								Toast.LENGTH_LONG).show();
					}
				});
				cntWifiDisconnect = 0;
			}
		}while ((!TimesupFlag_cfg)
				&& ((cntTimeout * 1000) < (18000))
				&& pd.getProgress() < 100);

		// Marks the stage over, so later waits in startToConfigure do not block.
		TimesupFlag_cfg = true;
        Log.w(TAG,"====================Configure_action R1 End====================");
		return 1;
	}//Configure_action
	/**
	 * Returns the lowercase hex SHA-1 of the input, using the platform's default charset. Adding
	 * 0x100 and dropping the first digit keeps leading zeros: byte 0x0a becomes "10a" and then
	 * "0a".
	 */
	String sha1(String input) throws NoSuchAlgorithmException{
	     MessageDigest mDigest = MessageDigest.getInstance("SHA1");
	     byte[] result = mDigest.digest(input.getBytes());
	     StringBuffer sb = new StringBuffer();
	     for (int i = 0; i < result.length; i++) {
	         sb.append(Integer.toString((result[i] & 0xff) + 0x100, 16).substring(1));
	     }
	    
	     return sb.toString();
	}
	/**
	 * Hands the home credentials to the device over its own soft AP. It waits for the home link,
	 * records the home IP and BSSID, lets the library survey for the device, joins the soft AP,
	 * waits for a lease from it and sends the profile. It returns -11 when no device is found, -1
	 * when the attempts or the time run out, and 1 when the send succeeds.
	 */
	@SuppressLint("NewApi") protected int configure_softAP_action(){
        Log.w(TAG,"====================Configure_softAP Start====================");
		ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		WifiManager mWifi = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		Long startTime, endTime;
		startTime = System.currentTimeMillis();
		allSSID = "";
        Log.d(TAG, "cfgDeviceNumber: " + cfgDeviceNumber);
        smartConfigHandler.getSCLib().rtk_sc_reset();

        Log.d(TAG,"!!!!!!!!!!!!!!!0. check if wifi is connected");
        int configResult = 1;
		// Waits up to 10 s for the home link. The home IP and BSSID read below are then used to
		// tell the soft AP's lease apart from the home one.
		for (int i = 0; i < 10 && !TimesupFlag_cfg; i++) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			NetworkInfo mWifi_state = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mWifi_state.getState() == NetworkInfo.State.CONNECTED && mWifi_state.isConnected() ==true)
				break;
        }
        int ip = mWifi.getConnectionInfo().getIpAddress();
        String nthomeAP_bssid = mWifi.getConnectionInfo().getBSSID();
        DhcpInfo dhcpInfo = mWifi.getDhcpInfo();

        smartConfigHandler.getSCLib().SoftAP_setSSID_prefix(softAP_SSID_prefix);
        // The site survey result arrives later through MsgHandler code 240 in allSSID, which is
        // cleared above so that an old result is not used.
        smartConfigHandler.getSCLib().SoftAPInit(cfgDeviceNumber, ip, false);
        Log.d(TAG, "!!!!!!!!!!!!!!!1. search DUT AP");
        // Polls up to 300 times 100 ms, about 30 s, for the survey result.
        int searchWait = 300;
        while (!TimesupFlag_cfg) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (allSSID.length() != 0 || --searchWait <= 0)
                break;
        }

		if ((!allSSID.equals("ERROR")) && allSSID.length() != 0) {
            ScanResult topFind = smartConfigHandler.getSCLib().getDUT_by_scanResults();
            if (topFind == null) {
                return -11;
            }
            Log.d(TAG, "!!!!!!!!!!!!!!!2. connect soft AP");
            String softAp_bssid = "";
            int connectCount = 0;
            while (true) {
                int attempt = connectCount + 1;
                // At most 10 attempts, and only while the bar is below 50, which is about 90 s
                // into the stage at 1.8 s per step.
                if (connectCount < 10 && !TimesupFlag_cfg && pd.getProgress() < 50) {
                    Log.w(TAG, ">>> CONNECT Count: " + attempt);
                    if (!TimesupFlag_cfg && pd.getProgress() < 100) {
                        // Fixed passphrase for the device soft AP. source is true so that the join
                        // is always made, and the wait limit is 20.
                        if (connect_specific_SSID(topFind, "12345678", 20, true, attempt)) {
                            int dhcpRetry = 0;
                            int checkCount = 0;
                            // Up to 20 lease checks. Each waits up to 30 times 250 ms for a link
                            // and then 500 ms more. Every second failed check requests a
                            // reconnect.
                            while (dhcpRetry < 20) {
                                checkCount++;
                                int waitConnect = 0;
                                while (waitConnect < 30 && !isWiFiConnect()) {
                                    try {
                                        Thread.sleep(250);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    waitConnect++;
                                }
                                Log.d(TAG, "===========(soft AP)checkConnected: " + checkCount + "-"
                                        + (waitConnect + 1) + " ===========");
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                mWifi = (WifiManager) getActivity().getApplicationContext()
                                        .getSystemService(Context.WIFI_SERVICE);
                                dhcpInfo = mWifi.getDhcpInfo();
                                softAp_bssid = mWifi.getConnectionInfo().getBSSID();
                                Log.i(TAG, "softAp bssid: " + softAp_bssid);
                                if (softAp_bssid != null) {
                                    if ((dhcpInfo.dns1 != 0) && (dhcpInfo.gateway != 0)
                                            && (dhcpInfo.serverAddress != 0)
                                            && (dhcpInfo.ipAddress != 0) && softAp_bssid.length() > 0
                                            && !softAp_bssid.equals("00:00:00:00:00:00")) {
                                        Log.i(TAG, "DNS 1: " + IntegerLE2IPStr(dhcpInfo.dns1));
                                        Log.i(TAG, "Server IP: " + IntegerLE2IPStr(dhcpInfo.serverAddress));
                                        Log.i(TAG, "Default Gateway: " + IntegerLE2IPStr(dhcpInfo.gateway));
                                        Log.i(TAG, "IP Address: " + IntegerLE2IPStr(dhcpInfo.ipAddress));
                                        Log.i(TAG, "Subnet Mask: " + IntegerLE2IPStr(dhcpInfo.netmask));
                                        // A lease counts as the soft AP's only when the BSSID
                                        // differs from the home BSSID and the IP differs from the
                                        // home IP. A matching IP is logged and checked again.
                                        if (!nthomeAP_bssid.equals(softAp_bssid) && ip != dhcpInfo.ipAddress) {
                                            break;
                                        }
                                        if (!nthomeAP_bssid.equals(softAp_bssid) && ip == dhcpInfo.ipAddress) {
                                            Log.d(TAG, "check renew IP!!!!!");
                                        }
                                    } else {
                                        Log.w(TAG, "Default Gateway: " + IntegerLE2IPStr(dhcpInfo.gateway));
                                        Log.w(TAG, "IP Address: " + IntegerLE2IPStr(dhcpInfo.ipAddress));
                                        Log.w(TAG, "softAp_bssid:" + softAp_bssid + "(" + softAp_bssid.length() + ")");
                                    }
                                } else {
                                    Log.e(TAG, "softAp_bssid is null");
                                }
                                dhcpRetry++;
                                if (dhcpRetry % 2 == 0) {
                                    mWifi.reconnect();
                                    Log.e(TAG, "reconnect for DHCP lease IP");
                                }
                            }
                            String s_SSID = mWifi.getConnectionInfo().getSSID();
                            if (s_SSID.indexOf("\"") == 0) {
                                s_SSID = s_SSID.substring(1, s_SSID.length() - 1);
                            }
                            // The profile is sent only when the joined BSSID is not the home AP's
                            // and the SSID carries the soft-AP prefix.
                            if (!SCCtlOps.ConnectedBSSID.equals(softAp_bssid)
                                    && s_SSID.indexOf(softAP_SSID_prefix) == 0) {
                                if (softAp_bssid == null) {
                                    Log.e(TAG, "softAp BSSID is null");
                                } else {
                                    Log.d(TAG, "Soft AP:" + mWifi.getConnectionInfo().getSSID());
                                    Log.d(TAG, "DNS 1: " + IntegerLE2IPStr(dhcpInfo.dns1));
                                    Log.d(TAG, "DNS 2: " + IntegerLE2IPStr(dhcpInfo.dns2));
                                    Log.d(TAG, "Default Gateway: " + IntegerLE2IPStr(dhcpInfo.gateway));
                                    Log.d(TAG, "IP Address: " + IntegerLE2IPStr(dhcpInfo.ipAddress));
                                    Log.d(TAG, "Lease Time: " + dhcpInfo.leaseDuration);
                                    Log.d(TAG, "Subnet Mask: " + IntegerLE2IPStr(dhcpInfo.netmask));
                                    Log.d(TAG, "Server IP: " + IntegerLE2IPStr(dhcpInfo.serverAddress));
                                    Log.d(TAG, "softAp bssid: " + softAp_bssid);
                                    int serverAddress = dhcpInfo.serverAddress;
                                    // fall back to 192.168.244.15 when DHCP reports no server address
                                    int deviceAddress = serverAddress == 0 ? 267692224 : serverAddress;
                                    Log.d(TAG, "!!!!!!!!!!!!!!!3. send profile");
                                    Log.i(TAG, "Send: " + SCCtlOps.ConnectedSSID
                                            + " BSSID:" + SCCtlOps.ConnectedBSSID);
                                    // A non-empty reply means the device took the profile, so the
                                    // loop ends with configResult 1. An empty reply uses up this
                                    // attempt.
                                    if (smartConfigHandler.getSCLib().softAP_cmd_send(SCCtlOps.ConnectedSSID,
                                            SCCtlOps.ConnectedPasswd, SCCtlOps.ConnectedBSSID, pinCodeText,
                                            deviceAddress, softAp_bssid).length() > 0) {
                                        break;
                                    }
                                    Log.e(TAG, "softAP_cmd_send FAIL !!!");
                                }
                            } else {
                                Log.e(TAG, "The connected AP is remote AP(" + mWifi.getConnectionInfo().getSSID()
                                        + ")!!! " + SCCtlOps.ConnectedBSSID + " v.s. " + softAp_bssid);
                            }
                            // Both a failed send and a wrong network count as one attempt.
                            connectCount = attempt;
                            continue;
                        }
                        Log.e(TAG, "retry (" + attempt + ") to connect soft AP: " + topFind.SSID);
                        connectCount = attempt;
                        continue;
                    }
                }
                configResult = -1;
                break;
            }
            endTime = System.currentTimeMillis();
            Log.w(TAG,"====================Configure_softAP End================ spend "+(endTime >= startTime ? (endTime - startTime) : (Long.MAX_VALUE - startTime + endTime))/1000);
			return configResult;
		}
        Log.e(TAG, "try to get scanResults fail");
		return -11;
	}//configure_softAP_action

	/**
	 * Counts Wi-Fi as connected when ConnectivityManager says so or the supplicant reports
	 * COMPLETED. Any exception gives false.
	 */
	private boolean isWiFiConnect() {
		boolean isWiFiConnect_case = false;
		try {
			ConnectivityManager connManager = (ConnectivityManager) this.getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			isWiFiConnect_case = mWifi.isConnected();

			if (!isWiFiConnect_case) {
				WifiManager mWifi1 = (WifiManager) getActivity().getApplicationContext().getSystemService(
						Context.WIFI_SERVICE);
				WifiInfo mWifiInfo = mWifi1.getConnectionInfo();
				if (mWifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
					isWiFiConnect_case = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isWiFiConnect_case;
	}//isWiFiConnect
	/**
	 * Collects the stations the library configured, fills configuredDevices, derives PINSet,
	 * updates the PIN files and opens the success screen for the first device. With no stations it
	 * only closes the dialog, showing the failure text if the stage had already ended.
	 */
	private void showConfiguredList() {
		ShowCfgSteptwo = false;
		ConfigureAPProFlag = false;
		smartConfigHandler.getSCLib().rtk_sc_stop();
		handler_pd.sendEmptyMessage(MSG_PDDISMISS);
		List<HashMap<String, Object>> mConnectedList = new ArrayList<HashMap<String, Object>>();
		int connectedNum = smartConfigHandler.getSCLib().rtk_sc_get_connected_sta_num();
		smartConfigHandler.getSCLib().rtk_sc_get_connected_sta_info(mConnectedList);
		boolean[] deviceChecked = new boolean[connectedNum];
		Arrays.fill(deviceChecked, true);
		resetData();

		if (connectedNum > 0) {

			String[] deviceName = new String[connectedNum];
			for (int i = 0; i < connectedNum; i++) {
				configuredDevices[i].setaliveFlag(1);
				// A device that reports no name is shown by its MAC.
				if (mConnectedList.get(i).get("Name") == null)
					configuredDevices[i].setName((String) mConnectedList.get(i)
							.get("MAC"));
				else
					configuredDevices[i].setName((String) mConnectedList.get(i)
							.get("Name"));
				configuredDevices[i].setmacAdrress((String) mConnectedList.get(i)
						.get("MAC"));
				configuredDevices[i].setIP((String) mConnectedList.get(i).get("IP"));

				deviceName[i] = configuredDevices[i].getName();
			}

			/* Read Date */
			String deviceinfo = "";
			String[] devtemp;
			byte[] buffer = new byte[256];
			/* Handle pin code. */
			PINGet = pinCodeText;
			// Normalises the PIN: shorter than 8 bytes is padded with 0x30, the ASCII digit zero,
			// 8 to 64 bytes are copied, and longer input is cut to 64 bytes. Example: "1234"
			// becomes "12340000". An empty PIN gives an empty PINSet.
			byte[] pinTemp1 = PINGet.getBytes();
			if (pinTemp1.length > 0) {
				if (pinTemp1.length < 8) {
					byte[] pinTemp2 = new byte[8];
					int cntPINArray = 0;
					System.arraycopy(pinTemp1, 0, pinTemp2, 0,
							pinTemp1.length);
					cntPINArray = pinTemp1.length;
					while (cntPINArray < 8) {
						pinTemp2[cntPINArray] = 0x30;
						cntPINArray++;
					}
					PINSet = new String(pinTemp2);
				} else {
					if (pinTemp1.length >= 8 && pinTemp1.length <= 64) {
						byte[] pinTemp2 = new byte[pinTemp1.length];
						System.arraycopy(pinTemp1, 0, pinTemp2, 0,
								pinTemp1.length);
						PINSet = new String(pinTemp2);
					} else {
						byte[] pinTemp2 = new byte[64];
						System.arraycopy(pinTemp1, 0, pinTemp2, 0, 64);
						PINSet = new String(pinTemp2);
					}
				}
			}//if pinTemp1.length
			else{
				PINSet = new String(pinTemp1);
			}
			// The literal text "null" is stored when there is no PIN.
			smartConfigHandler.getFileOps().UpdateCfgPinFile( (PINSet != null && PINSet.length() > 0) ? PINSet :"null");

			// Same append-or-rewrite scheme as the password file, keyed by the first device's MAC
			// and storing presave_pinCode.
			if( presave_pinCode.length() > 0 ){

				/* Read Date */
				try {

					// Open the internal storage file for reading.
					FileInputStream instream = getActivity()
							.openFileInput(pinfileName);

					while (instream.read(buffer) != -1)
						deviceinfo = deviceinfo + new String(buffer).trim();

					instream.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Log.e(TAG, "pin code FileNotFoundException " + deviceinfo);
				} catch (IOException e) {
					Log.e(TAG, "pin code IOException " + deviceinfo);
				}

				if (deviceinfo.length() > 0) {
					devtemp = deviceinfo.split(";");
					int j = 0;
					for (int i = 0; i < devtemp.length; i++) {
						String[] IPtemp = devtemp[i].split(",");
						if (!configuredDevices[0].getmacAdrress().equals(
								IPtemp[0]))
							++j;
					}// for
					// Don't have this device before
					if (devtemp.length == j) {
						try {
							FileOutputStream os = getActivity()
									.openFileOutput(pinfileName,
											Context.MODE_APPEND);
							os.write(configuredDevices[0].getmacAdrress()
									.getBytes());
							os.write(",".getBytes());
							os.write(presave_pinCode.getBytes());
							os.write(";".getBytes());
							os.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						devtemp = deviceinfo.split(";");
						String newdev = "";
						for (int i = 0; i < devtemp.length; i++) {
							String[] IPtemp = devtemp[i].split(",");
							if (!configuredDevices[0].getmacAdrress().equals(
									IPtemp[0]))
								newdev += IPtemp[0] + "," + IPtemp[1] + ";";
							else
								newdev += IPtemp[0] + "," + presave_pinCode + ";";
						}// for
						try {
							FileOutputStream os = getActivity()
									.openFileOutput(pinfileName,
											Context.MODE_PRIVATE);
							os.write(newdev.getBytes());
							os.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} else {
					try {
						FileOutputStream os = getActivity()
                                .openFileOutput(pinfileName, Context.MODE_APPEND);
						os.write(configuredDevices[0].getmacAdrress()
								.getBytes());
						os.write(",".getBytes());
						os.write(presave_pinCode.getBytes());
						os.write(";".getBytes());
						os.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}// else
			}//if ( presave_pinCode.length() > 0 )

			// Devices whose deviceChecked entry is false are counted, given a delConfirmIP slot
			// and sent a delete through uncheckDevice_SC.
			int failed_select_cnt = 0;
			for (int i = 0; i < connectedNum; i++) {
				if (!deviceChecked[i])
					failed_select_cnt++;
			}// for i

			if (failed_select_cnt > 0) {
				delConfirmIP = new String[failed_select_cnt];
				for (int i = 0; i < failed_select_cnt; i++) {
					delConfirmIP[i] = "";
				}
			}
			boolean alreadyReset = false;
			int j = 0;
			for (int i = 0; i < connectedNum; i++) {
				if (!deviceChecked[i]) {
					configuredDevices[i].setaliveFlag(0);
					delConfirmIP[j] = mConnectedList.get(i).get("IP").toString();
					CurrentControlIP = mConnectedList.get(i).get("IP").toString();

					String deviceName1 = mConnectedList.get(i).get("Name").toString();
					String deviceMac = mConnectedList.get(i).get("MAC").toString();
					Log.d(TAG, "uncheck device: " + deviceName1);
					uncheckDevice_SC(deviceName1, deviceMac, 60000);

					j++;
					alreadyReset = true;
				}
			}//for connectedNum
			// When no removal was started, control state is reset and discovery is enabled.
			if (alreadyReset == false) {
				Log.d(TAG, "search directly");
				SCCtlOps.rtk_sc_control_reset();
				DiscovEnable = true;
			}
			fcnd_configerrorTv.setText("");
			try {
				// Opens the success screen for the first configured device. An exception is only
				// logged, so the dialog stays closed without a screen change.
				HHMainActivity.getInstance().pushFragment(HHConfigNewDeviceSuccessFragment.newInstance(configuredDevices[0].getmacAdrress(),configuredDevices[0].getName()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			if (TimesupFlag_cfg == true) {
				handler_pd.sendEmptyMessage(MSG_PDDISMISS);
				handler_pd.sendEmptyMessage(MSG_CONFIGFAILED);
			}
			handler_pd.sendEmptyMessage(MSG_PDDISMISS );
		}//else
	}//showConfiguredList
	/**
	 * Looks for the device with the given MAC on the network and then sends it command 2. Each
	 * round sends 10 broadcast discover packets, waits 3 s and checks the discovered list, so a
	 * time of 60000 ms gives about 17 rounds of 3.5 s. A match stops the rounds.
	 */
	private void uncheckDevice_SC(final String deviceName, final String mac,
								  final int time) {

		uncheckDevice = true;
		new Thread(new Runnable() {
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
                String IP = "0.0.0.0";

				byte[] loginPkt = SCCtlOps
						.rtk_sc_gen_discover_packet(smartConfigHandler.getSCLib()
								.rtk_sc_get_default_pin());
				long before = System.currentTimeMillis();
				long timeNow = System.currentTimeMillis();
				// The elapsed time is updated before the 3 s sleep, so the last round can end up
				// to about 3 s past the limit.
				while (uncheckDevice && ((timeNow - before) < time)) {
					SCCtlOps.rtk_sc_control_reset();
					try {
						Thread.sleep(500);

						/* Send DISCOVER as broadcast */
						for (int j = 0; j < 10; j++) {
							smartConfigHandler.getSCLib().rtk_sc_send_discover_packet(loginPkt,
									"255.255.255.255");
						}
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}

					timeNow = System.currentTimeMillis();

					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					List<HashMap<String, Object>> mSC_DeviceArray2 = new ArrayList<HashMap<String, Object>>();
					SCCtlOps.rtk_sc_get_discovered_dev_info(mSC_DeviceArray2);

					for (int i1 = 0; i1 < SCCtlOps.rtk_sc_get_discovered_dev_num(); i1++) {
						Log.i(TAG,
								"check: " + mac
										+ "<->"
										+ (String) mSC_DeviceArray2.get(i1).get("MAC")
										+ "  IP:"
										+ (String) mSC_DeviceArray2.get(i1).get("IP"));

						if(mac.equals(mSC_DeviceArray2.get(i1).get("MAC"))
                                && IP.equals((String) mSC_DeviceArray2.get(i1).get("IP")) == false)
                        {
                            CurrentControlIP = (String) mSC_DeviceArray2.get(i1)
                                    .get("IP");
                            IP = CurrentControlIP;
                            uncheckDevice = false;
                            Log.d(TAG,"uncheck :" + CurrentControlIP);
                        }
					}
				}// while

					// The command is sent only when an address was found. Without a typed PIN, the
					// library's default PIN is used and also kept in PINSet.
					if (IP.equals("0.0.0.0") == false) {
						if (pinCodeText.length() == 0) {
							pinCodeText = smartConfigHandler.getSCLib()
									.rtk_sc_get_default_pin();
							PINSet = smartConfigHandler.getSCLib()
							.rtk_sc_get_default_pin();
						}
						Log.i(TAG, "to delete :" + CurrentControlIP);
						SendCtlDevPacket(2, pinCodeText,
								CurrentControlIP, null);
					}
				uncheckDevice = false;
			}//run
		}).start();
	}//uncheckDevice_SC
	/**
	 * Builds title and info rows for every configuredDevices slot with aliveFlag 1, and clears
	 * isScanFinish.
	 */
	private List<? extends Map<String, ?>> getData_confirm_Device() {
		List<Map<String, String>> listData = new ArrayList<Map<String, String>>();
		Map<String, String> map;

		Log.i(TAG, "========== CONFIRM ==========");
		for (int i = 0; i < deviceNumber; i++) {
			if (configuredDevices[i].getaliveFlag() == 1) {
				Log.i(TAG, configuredDevices[i].getName() + " ("
						+ configuredDevices[i].getmacAdrress() + ") "
						+ configuredDevices[i].getIP());
				map = new HashMap<String, String>();
				map.put("title", configuredDevices[i].getName());
				map.put("rt_info", configuredDevices[i].getmacAdrress() + "   "
						+ "Connected");
				listData.add(map);
			}
		}// for
		isScanFinish = false;
		return listData;
	}//getData_confirm_Device
	/**
	 * Sizes a list view to show all rows, assuming each row is as tall as the first. Example: 48
	 * px rows, 5 items and a 2 px divider give 5×48 + 4×2 = 248 px.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		/* All rows are assumed to be as high as the first one */
		View listItem = listAdapter.getView(0, null, listView);
		listItem.measure(0, 0);
		int totalHeight = listItem.getMeasuredHeight() * listAdapter.getCount();

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}//setListViewHeightBasedOnChildren
	/**
	 * Builds one control packet from the command, the default PIN, the given PIN and the new name,
	 * and sends it to ip six times, 1 ms apart, on a new thread.
	 */
	public void SendCtlDevPacket(final int cmd, final String pinTemp,
								 final String ip, final String new_name) {

		new Thread(new Runnable() {
			int count = 0;
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
				byte[] sendPkt = SCCtlOps.rtk_sc_gen_control_packet(cmd,
						smartConfigHandler.getSCLib().rtk_sc_get_default_pin(), pinTemp, new_name);

				while (count < 6) {
					try {
						Thread.sleep(1);
						smartConfigHandler.getSCLib().rtk_sc_send_control_packet(sendPkt,
								ip);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					count++;
				}
			}// run
		}).start();
	}//SendCtlDevPacket
	/**
	 * Status popup that cannot be dismissed by back. OK resets control state and enables
	 * discovery.
	 */
	public void CtlDevStatPopUp(String title) {
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		b.setTitle(title).setIcon(android.R.drawable.ic_dialog_info)
				.setCancelable(false)
				.setPositiveButton(R.string.App_BTN_OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SCCtlOps.rtk_sc_control_reset();
						DiscovEnable = true;
						dialog.cancel();
					}
				}).setNegativeButton(null, null);
		b.show();
	}//CtlDevStatPopUp
	private void rtk_sc_send_confirm_packet(final int state) {
		new Thread(new Runnable() {
			String pinTemp;
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
				pinTemp = PINSet;
				// send multi packet to avoid UDP package lost.
				if (state == 2
 						&& delConfirmIP != null && !isControlSingleDevice) {
					int ipCount = delConfirmIP.length;
					for (int j = 0; j < ipCount; j++) {
						if (delConfirmIP[j].length() > 0) {
							byte[] sendPkt = SCCtlOps
									.rtk_sc_gen_control_confirm_packet(
											state,
											smartConfigHandler.getSCLib()
													.rtk_sc_get_default_pin(),
											pinTemp);
							if (delConfirmIP[j].equals("0.0.0.0")) {
								for (int i = 0; i < 5; i++) {
									try {
										Thread.sleep(1);
										smartConfigHandler.getSCLib().rtk_sc_send_control_packet(
												sendPkt, CurrentControlIP);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}// for i
							} else {
								for (int i = 0; i < 5; i++) {
									try {
										Thread.sleep(1);
										smartConfigHandler.getSCLib().rtk_sc_send_control_packet(
												sendPkt, delConfirmIP[j]);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}// for i
							}
						}// if delConfirmIP[j].length()
					}// for j
				} else {
					byte[] sendPkt = SCCtlOps
							.rtk_sc_gen_control_confirm_packet(
									state,
									smartConfigHandler.getSCLib().rtk_sc_get_default_pin(),
									pinTemp);
					for (int i = 0; i < 2; i++) {
						try {
							Thread.sleep(10);
							smartConfigHandler.getSCLib().rtk_sc_send_control_packet(sendPkt,
									CurrentControlIP);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}// else
			}// run
		}).start();

	}//rtk_sc_send_confirm_packet
	/**
	 * Maps a centre frequency in MHz to a channel number. Examples: 2412 gives 1, 2437 gives 6,
	 * 2484 gives 14, 5180 gives 36 and 5745 gives 149.
	 */
	int ieee80211_frequency_to_channel(int freq) {
		if (freq == 2484)
			return 14;
		if (freq < 2484)
			return (freq - 2407) / 5;
		return freq / 5 - 1000;
	}
	/**
	 * Checks the capabilities string in the order WEP, PSK, EAP. Examples: "[WPA2-PSK-CCMP][ESS]"
	 * gives PSK, "[WPA2-EAP-CCMP]" gives EAP and "[ESS]" gives NONE.
	 */
	private static int getSecurity(ScanResult result) {

		if (result.capabilities.contains("WEP")) {
			return SECURITY_TYPE.SECURITY_WEP.ordinal();
		} else if (result.capabilities.contains("PSK")) {
			return SECURITY_TYPE.SECURITY_PSK.ordinal();
		} else if (result.capabilities.contains("EAP")) {
			return SECURITY_TYPE.SECURITY_EAP.ordinal();
		}
		return SECURITY_TYPE.SECURITY_NONE.ordinal();
	}//getSecurity
	private static String IntegerLE2IPStr(int src) {
		StringBuffer sb = new StringBuffer();
		sb.append(src & 0xFF).append(".").append((src >> 8) & 0xFF).append(".")
				.append((src >> 16) & 0xFF).append(".")
				.append((src >> 24) & 0xFF);

		return sb.toString();
	}//IntegerLE2IPStr
	/**
	 * Above API 21 the frequency comes from WifiInfo. Earlier versions strip the first and last
	 * character of the SSID and take the frequency of the first scan row with that name. 4900 < f
	 * < 5900 counts as 5 GHz, so 5180 gives true and 2437 gives false.
	 */
	private boolean isWifi5G(){
		WifiManager mWifi1 = (WifiManager) this.getActivity().getApplicationContext()
		.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = mWifi1.getConnectionInfo();
		int frequency = 0;
		boolean freq5G = false;
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
			frequency = wifiInfo.getFrequency();
		else{
			String ssid = wifiInfo.getSSID();
			if (ssid != null && ssid.length() > 2) {
				ssid = ssid.substring(1, ssid.length()-1);
				List<ScanResult> scanLists = mWifi1.getScanResults();
				for(ScanResult result : scanLists){
					if(result.SSID.equals(ssid)){
						frequency = result.frequency;
						break;
					}
				}
			}
		}
		if( frequency > 4900 && frequency < 5900)
			freq5G=true;
		return freq5G;
	}
    /**
     * Asks the registration object obtained in onCreate for a same-LAN candidate. A response shows
     * the register panel, and errors are ignored.
     */
    private void findNewDevice() {
        _aylaRegistration.fetchCandidate(null, AylaDevice.RegistrationType.SameLan,
                new Response.Listener<AylaRegistrationCandidate>() {
                    @Override
                    public void onResponse(AylaRegistrationCandidate candidate) {
                        fcnd_registerrl.setVisibility(View.VISIBLE);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {
                    }
                });
    }
	public void qrcode_onclick(View v) {
	}
}
