package com.pelvelin.smarthome.device;

import android.view.View;

/**
 * Adds nothing to PelvelinDeviceViewHolder beyond passing the view up.
 */
public class PlugDeviceViewHolder extends PelvelinDeviceViewHolder {
    public PlugDeviceViewHolder(View itemView) {
        super(itemView);
    }
}
