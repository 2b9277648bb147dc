package com.pelvelin.smarthome.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.sunvalley.sunhome.R;

/**
 * Manual setup of a network the device did not list (a hidden SSID): name, security and password.
 * Connect hands them to the ChooseAPResults listener as if the network had been chosen.
 */
public class HHAddDeviceConnectToHiddenWiFi extends DialogFragment implements View.OnClickListener {
    /**
     * Security values as the access point scan reports them. WEP is left out, as the chooser
     * refuses WEP networks.
     */
    private static final String SECURITY_OPEN = "None";
    private static final String[] SECURITY_TYPES = {"WPA2_Personal", "WPA", SECURITY_OPEN};

    private HHAddDeviceChooseAPDialog.ChooseAPResults _listener;
    private EditText _ssidEditText;
    private EditText _passwordEditText;
    private Spinner _securitySpinner;

    public void setListener(HHAddDeviceChooseAPDialog.ChooseAPResults listener) {
        _listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_dialog_hidden_wifi, container, false);
        _ssidEditText = (EditText) view.findViewById(R.id.app_hidden_ssid);
        _passwordEditText = (EditText) view.findViewById(R.id.app_hidden_password);
        _securitySpinner = (Spinner) view.findViewById(R.id.app_hidden_security);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, SECURITY_TYPES);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _securitySpinner.setAdapter(adapter);
        // An open network needs no password, so the field is hidden for it.
        _securitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                _passwordEditText.setVisibility(SECURITY_OPEN.equals(SECURITY_TYPES[position]) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        view.findViewById(R.id.app_hidden_connect).setOnClickListener(this);
        view.findViewById(R.id.app_hidden_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.app_hidden_cancel) {
            dismiss();
        } else if (v.getId() == R.id.app_hidden_connect) {
            connectTapped();
        }
    }

    /**
     * The SSID is required; a secured network needs a password of 8 to 63 characters.
     */
    private void connectTapped() {
        String ssid = _ssidEditText.getText().toString().trim();
        String security = SECURITY_TYPES[_securitySpinner.getSelectedItemPosition()];
        String password = _passwordEditText.getText().toString();
        if (ssid.isEmpty()) {
            Toast.makeText(getContext(), R.string.CND_MSG_inputWifiName, Toast.LENGTH_SHORT).show();
            return;
        }
        if (SECURITY_OPEN.equals(security)) {
            password = "";
        } else if (password.isEmpty()) {
            Toast.makeText(getContext(), R.string.CND_MSG_noPassword, Toast.LENGTH_SHORT).show();
            return;
        } else if (password.length() < 8 || password.length() > 63) {
            Toast.makeText(getContext(), R.string.CND_MSG_passwordVaild, Toast.LENGTH_SHORT).show();
            return;
        }
        dismiss();
        if (_listener != null) {
            _listener.choseAccessPoint(ssid, security, password);
        }
    }
}
