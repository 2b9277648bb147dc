/*
 * Shows one device's details as a plain list, built once when the view is created. onCreate finds
 * the device by the serial in the arguments, buildRows turns it into name and value pairs, and
 * DetailAdapter draws each pair. Nothing follows later changes, so the values shown are those read
 * at creation time.
 */
package com.pelvelin.smarthome.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.aylasdk.AylaDevice;
import com.mitenia.aylasdk.AylaProperty;
import com.pelvelin.smarthome.HHMainActivity;
import com.sunvalley.sunhome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only list of a device's details (name, DSN, models, MAC, LAN IP, software version,
 * connection) followed by each property and its current value.
 */
public class HHDeviceDetailListFragment extends HHAppFragment {
    /**
     * Same key string as HHDeviceDetailFragment.ARG_DEVICE_DSN.
     */
    private static final String ARG_DEVICE_DSN = "DeviceDSN";

    /**
     * Null when the arguments are missing or the serial is unknown; the list is then empty and the
     * title blank.
     */
    private AylaDevice _device;

    public static HHDeviceDetailListFragment newInstance(AylaDevice device) {
        HHDeviceDetailListFragment fragment = new HHDeviceDetailListFragment();
        Bundle args = new Bundle();
        // Only the serial is stored, so onCreate looks the device up again.
        args.putString(ARG_DEVICE_DSN, device.getDsn());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AMAPCore core = AMAPCore.sharedInstance();
        if (getArguments() != null && core != null && core.getDeviceManager() != null) {
            _device = core.getDeviceManager().deviceWithDSN(getArguments().getString(ARG_DEVICE_DSN));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list view is built in code; no layout resource is inflated for the screen itself.
        ListView listView = new ListView(getContext());
        listView.setAdapter(new DetailAdapter(getContext(), buildRows()));
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateActionBarInfo(HHMainActivity.getInstance(), _device != null ? _device.getFriendlyName() : "");
    }

    private List<String[]> buildRows() {
        List<String[]> rows = new ArrayList<>();
        if (_device == null) {
            return rows;
        }
        rows.add(new String[]{getString(R.string.app_detail_name), _device.getFriendlyName()});
        rows.add(new String[]{getString(R.string.app_detail_dsn), _device.getDsn()});
        rows.add(new String[]{getString(R.string.app_detail_model), _device.getModel()});
        rows.add(new String[]{getString(R.string.app_detail_oem_model), _device.getOemModel()});
        rows.add(new String[]{getString(R.string.app_detail_mac), _device.getMac()});
        rows.add(new String[]{getString(R.string.app_detail_lan_ip), _device.getLanIp()});
        rows.add(new String[]{getString(R.string.app_detail_sw_version), _device.getSwVersion()});
        // String.valueOf turns a null status into the text "null" instead of throwing.
        rows.add(new String[]{getString(R.string.app_detail_connection), String.valueOf(_device.getConnectionStatus())});
        for (AylaProperty property : _device.getProperties()) {
            // A null property value becomes a null entry, which the adapter shows as N/A.
            rows.add(new String[]{property.getName(), property.getValue() == null ? null : property.getValue().toString()});
        }
        return rows;
    }

    /**
     * One list_item_property row per entry, its switch hidden; a missing value shows "N/A".
     */
    private static class DetailAdapter extends ArrayAdapter<String[]> {
        DetailAdapter(Context context, List<String[]> rows) {
            super(context, 0, rows);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled view passed back by the list is reused, so every field is set again
                // below.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_property, parent, false);
            }
            String[] row = getItem(position);
            ((TextView) convertView.findViewById(R.id.property_name)).setText(row[0]);
            TextView valueView = (TextView) convertView.findViewById(R.id.property_value_textview);
            valueView.setVisibility(View.VISIBLE);
            // An empty string also shows N/A.
            valueView.setText(row[1] == null || row[1].isEmpty() ? "N/A" : row[1]);
            convertView.findViewById(R.id.property_value_switch).setVisibility(View.GONE);
            return convertView;
        }
    }
}
