/*
 * Shows each share as a two-line row, with the recipient's e-mail on top and the shared device
 * below. getView reuses the recycled row when the list passes one in, and looks up the share's
 * resource id with the signed-in session's device manager to get a friendly name. If nobody is
 * signed in, or the manager returns no device, the raw resource id is shown instead.
 */
package com.mitenia.agilelink.fragments.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.aylasdk.AylaDevice;
import com.mitenia.aylasdk.AylaDeviceManager;
import com.mitenia.aylasdk.AylaShare;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a device's shares: who it is shared with, and which device.
 */
public class ShareListAdapter extends ArrayAdapter<AylaShare> {

    /**
     * The adapter keeps its own copy of the list, so clearing the adapter leaves the caller's
     * list as it is.
     */
    public ShareListAdapter(Context context, List<AylaShare> shares) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, new ArrayList<>(shares));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflate only when there is no recycled row to reuse; attachToRoot is false because the
        // list view attaches the row itself.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        AylaShare share = getItem(position);
        TextView recipient = (TextView) view.findViewById(android.R.id.text1);
        TextView device = (TextView) view.findViewById(android.R.id.text2);

        // A share with no user profile gets an empty first line, so a null profile never reaches
        // setText.
        recipient.setText(share.getUserProfile() != null ? share.getUserProfile().email : "");

        // The resource id is the fallback name, used when the device cannot be found.
        String deviceName = share.getResourceId();
        AylaDeviceManager deviceManager = AMAPCore.sharedInstance().getDeviceManager();
        // The device manager is null while nobody is signed in, so the lookup is skipped and the
        // id stays.
        AylaDevice sharedDevice = deviceManager == null ? null : deviceManager.deviceWithDSN(share.getResourceId());
        if (sharedDevice != null) {
            deviceName = sharedDevice.getFriendlyName();
        }
        device.setText(deviceName);
        return view;
    }
}
