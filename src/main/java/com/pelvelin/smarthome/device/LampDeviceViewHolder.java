/*
 * Row view holder for lamps that only passes the item view up.
 */
package com.pelvelin.smarthome.device;

import android.view.View;

public class LampDeviceViewHolder extends PelvelinDeviceViewHolder {
    public LampDeviceViewHolder(View itemView) {
        super(itemView);
    }
}
