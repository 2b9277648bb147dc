/*
 * Collects a recipient e-mail, a note and a read-only choice for one device, then hands them to
 * the ShareDevicesListener given at creation. The address is checked here before the listener is
 * called; making the share, and what happens to this screen afterwards, are left to the listener.
 */
package com.mitenia.agilelink.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mitenia.agilelink.R;
import com.mitenia.aylasdk.AylaDevice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Screen to share a device with another user: their e-mail, an optional note, and whether they
 * may only watch the device. The share itself is made by the listener.
 */
public class ShareDevicesFragment extends Fragment {

    /**
     * Takes a list so one call can share several devices; this screen always passes exactly the
     * one device it was created for.
     */
    public interface ShareDevicesListener {
        /**
         * @param startDate when the share starts, or null for now
         * @param endDate   when the share ends, or null for never
         */
        void shareDevices(String recipientEmail, String note, Calendar startDate, Calendar endDate,
                          boolean readOnly, List<AylaDevice> devices);
    }

    private ShareDevicesListener _listener;
    private AylaDevice _device;

    public static ShareDevicesFragment newInstance(ShareDevicesListener listener, AylaDevice device) {
        ShareDevicesFragment fragment = new ShareDevicesFragment();
        fragment._listener = listener;
        fragment._device = device;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fw_fragment_share_devices, container, false);
        final EditText email = (EditText) view.findViewById(R.id.fw_share_email);
        final EditText note = (EditText) view.findViewById(R.id.fw_share_note);
        final CheckBox readOnly = (CheckBox) view.findViewById(R.id.fw_share_readonly);
        ((TextView) view.findViewById(R.id.fw_share_title))
                .setText(getString(R.string.fw_share_title, _device.getFriendlyName()));

        view.findViewById(R.id.fw_share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String recipient = email.getText().toString().trim();
                if (!Patterns.EMAIL_ADDRESS.matcher(recipient).matches()) {
                    Toast.makeText(getActivity(), R.string.fw_share_email_invalid, Toast.LENGTH_SHORT).show();
                    return;
                }
                List<AylaDevice> devices = new ArrayList<>();
                devices.add(_device);
                // Both dates are null, meaning the share starts now and never ends; the note is
                // passed trimmed and may be an empty string.
                _listener.shareDevices(recipient, note.getText().toString().trim(), null, null,
                        readOnly.isChecked(), devices);
            }
        });
        return view;
    }
}
