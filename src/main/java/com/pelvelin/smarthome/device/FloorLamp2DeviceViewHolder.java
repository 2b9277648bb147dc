package com.pelvelin.smarthome.device;

import android.view.View;

/**
 * Adds no views beyond those PelvelinDeviceViewHolder looks up.
 */
public class FloorLamp2DeviceViewHolder extends PelvelinDeviceViewHolder {

    public FloorLamp2DeviceViewHolder(View v) {
        super(v);
    }
}
