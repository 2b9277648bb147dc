package com.pelvelin.smarthome.device;

import android.view.View;

/**
 * Device view holder for PelvelinDevice
 */
public class FloorLampDeviceViewHolder extends PelvelinDeviceViewHolder {

    /**
     * Built for all three floor lamp view types and adds no views of its own.
     */
    public FloorLampDeviceViewHolder(View v) {
        super(v);
    }
}
