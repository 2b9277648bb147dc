package com.pelvelin.smarthome.device;

import android.view.View;

/**
 * Adds nothing to PelvelinDeviceViewHolder beyond passing the view up.
 */
public class IrControllerDeviceViewHolder extends PelvelinDeviceViewHolder{
    public IrControllerDeviceViewHolder(View itemView) {
        super(itemView);
    }
}
