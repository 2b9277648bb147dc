/*
 * Narrows the inherited all-devices screen to gateways only and sends the add button to the
 * gateway welcome flow. updateDeviceList reads gateways from the shared core's device manager and
 * filters them. It then shows either the no-gateways message or a recycler view backed by a new
 * adapter. Any other click goes to the parent handler.
 */
package com.mitenia.agilelink.fragments;

import android.view.View;

import com.mitenia.agilelink.MainActivity;
import com.mitenia.agilelink.MenuHandler;
import com.mitenia.agilelink.R;
import com.mitenia.agilelink.fragments.adapters.DeviceListAdapter;
import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.aylasdk.AylaDevice;

import java.util.ArrayList;
import java.util.List;

public class GatewayDevicesFragment extends AllDevicesFragment {
    public static GatewayDevicesFragment newInstance() {
        return new GatewayDevicesFragment();
    }

    @Override
    public void updateDeviceList() {
        // Starts empty, so a null device manager leads straight to the no-gateways branch.
        List<AylaDevice> gatewaysList = new ArrayList<>();
        if (AMAPCore.sharedInstance().getDeviceManager() != null) {
            List<AylaDevice> deviceList = AMAPCore.sharedInstance().getDeviceManager().getGateways();
            // Each returned device is checked again, so only those whose isGateway is true reach
            // the adapter.
            for (AylaDevice device : deviceList) {
                if (device.isGateway()) {
                    gatewaysList.add(device);
                }
            }
        }

        // Called with false whether or not the gateway list ends up empty.
        MainActivity.getInstance().setNoDevicesMode(false);
        // With no empty view, neither visibility nor the adapter is touched.
        if (_emptyView != null) {
            if (gatewaysList.isEmpty()) {
                _emptyView.setVisibility(View.VISIBLE);
                _emptyView.setText(R.string.no_gateways);
                _recyclerView.setVisibility(View.GONE);
            } else {
                _emptyView.setVisibility(View.GONE);
                _recyclerView.setVisibility(View.VISIBLE);

                // A fresh adapter replaces the previous one on every update.
                _adapter = DeviceListAdapter.fromDeviceList(gatewaysList, this);
                _recyclerView.setAdapter(_adapter);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_button:
                // Bring up the gateway welcome flow.
                MenuHandler.handleGatewayWelcome();
                break;
            default:
                super.onClick(view);
        }
    }
}
