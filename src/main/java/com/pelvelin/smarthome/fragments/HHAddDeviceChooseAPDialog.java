/*
 * Full-screen dialog listing scanned Wi-Fi access points for device setup, strongest signal first,
 * followed by a row for manual entry. Scan results arrive through setScanArray. refreshData
 * rebuilds the bean list that the adapter shows, and refreshView reruns it and hides the spinner.
 * The refresh menu item shows the spinner and asks the ChooseAPResults listener to rescan. Picking
 * a row reports the SSID and security to the listener. The manual row opens the hidden-network
 * dialog, and the no-network button opens the check-router dialog, each handed the same listener.
 */
package com.pelvelin.smarthome.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitenia.aylasdk.setup.AylaWifiScanResults;
import com.pelvelin.smarthome.fragments.adapters.HHWiFiInfoAdapter;
import com.pelvelin.smarthome.fragments.adapters.SelectDeviceType;
import com.sunvalley.sunhome.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HHAddDeviceChooseAPDialog extends DialogFragment implements AdapterView.OnItemClickListener, TextWatcher, TextView.OnEditorActionListener {
    private static final String LOG_TAG = "ChooseAPDialog";
    private static final String SECURITY_OPEN = "None";
    private static final String ARG_SSID = "ssid";
    private static final String ARG_BSSID = "bssid";
    private TextView _textView;
    private View _passwordContainer;
    private EditText _passwordEditText;
    private Button _hiddenWiFiButton;
    private Button _connectButton;

    /**
     * Both are set in onItemClick just before they are reported to the listener.
     */
    private String _selectedSSID;
    private String _selectedSecurity;
    private ChooseAPResults _listener;

    private String _ssid;
    private String _bssid;

    /**
     * Set only through setScanArray. While it is null, refreshData clears the list and returns, so
     * no rows show, not even the manual one.
     */
    private AylaWifiScanResults.Result[] _scanArray;

    /**
     * The adapter is built on this list, and refreshData clears and refills it in place.
     */
    private List<HHWiFiInfoAdapter.WiFiInfoBean> mWifiInfoBeans;
    private HHWiFiInfoAdapter adapter;
    private Toolbar toolbar;
    private ProgressBar ap_pb;

    public HHAddDeviceChooseAPDialog() {
        // Required empty public constructor
    }

    /**
     * Only ssid and bssid go into the arguments bundle. Scan results reach the dialog through
     * setScanArray.
     */
    public static HHAddDeviceChooseAPDialog newInstance(AylaWifiScanResults.Result[] scanarray, String ssid, String bssid) {
        HHAddDeviceChooseAPDialog fragment = new HHAddDeviceChooseAPDialog();
        Bundle b = new Bundle();
        b.putString(ARG_SSID, ssid);
        b.putString(ARG_BSSID, bssid);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // requestFeature has to run before the dialog's content is set, which is why it comes
        // first here, before the view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(layoutParams);

        View view = inflater.inflate(R.layout.hh_dialog_adddevice_choose_ap, container, false);
        Button btNoFoundWifi = (Button)view.findViewById(R.id.button_nofound_wifi);
        btNoFoundWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleNoMyNetwork();
            }
        });
        ListView listView = (ListView) view.findViewById(R.id.ap_list);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.CND_text_chooseAp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The refresh item's click handling is attached later in setListener().
        toolbar.inflateMenu(R.menu.hh_menu_refresh);

        TextView textView = (TextView) view.findViewById(R.id.chooseap_tipstv);
        String tips = SelectDeviceType.showCompleteTips(getString(R.string.CND_text_chooseApTips), getContext());
        ap_pb = (ProgressBar) view.findViewById(R.id.ap_pb);
        ap_pb.setVisibility(View.GONE);
        textView.setText(tips);

        _hiddenWiFiButton = (Button) view.findViewById(R.id.button_hidden_wifi);
        _hiddenWiFiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleConnectToHiddenWiFi();
            }
        });
        // Kept hidden. The manual row at the end of the list reaches the same hidden-network
        // handler.
        _hiddenWiFiButton.setVisibility(View.GONE);


        // Assumes creation through newInstance. Without arguments, b is null and the next line
        // throws.
        Bundle b = getArguments();
        _ssid = b.getString(ARG_SSID);
        _bssid = b.getString(ARG_BSSID);

        // Set up the list of access points.
        initData();
        adapter = new HHWiFiInfoAdapter(getContext(), mWifiInfoBeans);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // listener of toolbar
        setListener();

        return view;
    }

    private void setListener() {
        // refresh
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Refresh shows the spinner, then asks the listener to rescan. The spinner is
                // hidden again only when refreshView runs. Returning false does not mark the click
                // as consumed.
                int i1 = item.getItemId();
                if (i1 == R.id.action_refresh) {
                    refershWifi();
                    _listener.refreshWiFi();
                }
                return false;
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initData() {
        // init data
        mWifiInfoBeans = new ArrayList<>();
        refreshData();
    }

    private void refreshData() {
        // Guards against refreshView running before initData has created the list.
        if (mWifiInfoBeans == null) {
            return;
        }
        mWifiInfoBeans.clear();
        if (_scanArray == null) {
            return;
        }

        // Sort the Wifi spots by signal strength
        List<AylaWifiScanResults.Result> sortedAPList = new ArrayList<>(Arrays.asList(_scanArray));
        Collections.sort(sortedAPList, new Comparator<AylaWifiScanResults.Result>() {
            @Override
            public int compare(AylaWifiScanResults.Result lhs, AylaWifiScanResults.Result rhs) {
                // Example: lhs -40 and rhs -70 give -70 - (-40) = -30, so the -40 spot comes
                // first, meaning stronger signals lead. Equal signals fall back to
                // case-insensitive SSID order.
                if (lhs.signal == rhs.signal) {
                    // If the signal strengths are equal, compare by SSID
                    return lhs.ssid.compareToIgnoreCase(rhs.ssid);
                }
                // Reverse ordering
                return rhs.signal - lhs.signal;
            }
        });

        for (AylaWifiScanResults.Result result : sortedAPList) {
            HHWiFiInfoAdapter.WiFiInfoBean wfi = new HHWiFiInfoAdapter.WiFiInfoBean();
            wfi.ssid = result.ssid;
            wfi.type = result.type;
            wfi.chan = result.chan;
            wfi.signal = result.signal;
            wfi.bars = result.bars;
            wfi.security = result.security;
            wfi.bssid = result.bssid;

            // The display name is the SSID, and onItemClick reads the chosen SSID back from it.
            wfi.setmWIName(result.ssid);

            mWifiInfoBeans.add(wfi);
        }

        // add self-definition
        String addManual = getString(R.string.CND_text_ManuallySetup);
        HHWiFiInfoAdapter.WiFiInfoBean manualBean = new HHWiFiInfoAdapter.WiFiInfoBean();
        manualBean.setmWIName(addManual);
        manualBean.setmWIAddWifi(true);
        mWifiInfoBeans.add(manualBean);
    }

    public void setScanArray(AylaWifiScanResults.Result[] scanArray) {
        _scanArray = scanArray;
    }

    /**
     * onClick of toolbar
     */
    public void refershWifi() {

        // Only shows the spinner. The list is reloaded when refreshView is called.
        ap_pb.setVisibility(View.VISIBLE);
    }

    public void refreshView() {
        // If the view was never created, ap_pb or adapter is null. The exception is caught and
        // printed instead of propagating.
        try {
            refreshData();

            ap_pb.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(ChooseAPResults listener) {
        _listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HHWiFiInfoAdapter.WiFiInfoBean wiFiInfoBean = mWifiInfoBeans.get(position);

        // Checked first because refreshData never assigns security on the manual row.
        if (wiFiInfoBean.ismWIAddWifi()) {     // is add self-defination
            handleConnectToHiddenWiFi();
            return;
        }
        // A WEP row ignores the click, and the dialog stays open.
        if (wiFiInfoBean.security.toUpperCase().equals("WEP")) {
            return;
        }

        // The dialog is dismissed before the listener is told. A row picked from the list passes
        // an empty password.
        view.setSelected(true);
        _selectedSSID = wiFiInfoBean.getmWIName();
        _selectedSecurity = wiFiInfoBean.security;
        dismiss();
        if (_listener != null) {
            _listener.choseAccessPoint(_selectedSSID, _selectedSecurity, "");
        }
        Log.d(LOG_TAG, "onItemClick: "+_selectedSSID + " ["+_selectedSecurity+"]");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        _connectButton.setEnabled(s.length() > 0);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        _connectButton.callOnClick();
        return true;
    }

    /**
     * Closes the chooser first, then shows the hidden-network dialog with the same listener so
     * that its result goes to the same receiver.
     */
    private void handleConnectToHiddenWiFi() {
        dismiss();
        Log.i(LOG_TAG, "nod: handleConnectToHiddenWiFi");
        HHAddDeviceConnectToHiddenWiFi holderFragment = new HHAddDeviceConnectToHiddenWiFi();
        holderFragment.setListener(_listener);
        holderFragment.show(getActivity().getSupportFragmentManager(), "ConnectToHiddenWiFi");
    }

    /**
     * Does not dismiss the chooser. The check-router dialog opens on top and can close it through
     * closeChooseAP.
     */
    private void handleNoMyNetwork(){
        Log.i(LOG_TAG, "nod: HHAddDeviceCheckRouterDialog");
        HHAddDeviceCheckRouterDialog holderFragment = new HHAddDeviceCheckRouterDialog();
        holderFragment.setListener(_listener);
        holderFragment.show(getActivity().getSupportFragmentManager(), "HHAddDeviceCheckRouterDialog");
    }

    /**
     * Callbacks shared by this chooser and the dialogs it opens. choseAccessPoint reports a
     * selection, refreshWiFi requests a rescan from the toolbar or the check-router dialog, and
     * closeChooseAP comes from the check-router help action.
     */
    public interface ChooseAPResults {
        void exitConfigSetup();
        void choseAccessPoint(String ssidWifi, String security, String ssidPassword);
        void restart();
        void closeChooseAP();
        void refreshWiFi();
    }
}
