package com.pelvelin.smarthome.device;

import android.view.View;

/**
 * Device view holder for PelvelinDevice
 */
public class FloorLampDeviceEUViewHolder extends PelvelinDeviceViewHolder {

    /**
     * Adds no views beyond those PelvelinDeviceViewHolder looks up.
     */
    public FloorLampDeviceEUViewHolder(View v) {
        super(v);
    }
}
