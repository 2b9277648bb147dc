package com.pelvelin.smarthome.device;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitenia.agilelink.device.GenericDeviceViewHolder;
import com.sunvalley.sunhome.R;

/**
 * Device view holder for HHDevice
 */
public class PelvelinDeviceViewHolder extends GenericDeviceViewHolder {
    public ImageView _deviceDeviceicon;
    public TextView _deviceStateTv;
    public ImageButton _switchButton;
    public ImageView _buttonStateImageView;

    public PelvelinDeviceViewHolder(View v) {
        super(v);

        // Each lookup returns null when the inflated layout lacks that id. PelvelinDevice null-checks
        // the switch button, status image and text views, but not this icon.
        _deviceDeviceicon = (ImageView) v.findViewById(R.id.device_deviceicon);
        _deviceStateTv = (TextView) v.findViewById(R.id.device_stateTv);
        _switchButton = (ImageButton) v.findViewById(R.id.power_button);
        _buttonStateImageView = (ImageView) v.findViewById(R.id.blue_button_state_image);

        // The state text starts hidden, and PelvelinDevice.bindViewHolder fills in its text.
        if (_deviceStateTv != null) {
            _deviceStateTv.setVisibility(View.GONE);
        }
    }

}
