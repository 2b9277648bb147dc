/*
 * Looks up a humidifier list row's mist icon and mist label by id once, so Humidifier023Device can
 * set their image, grey filter and text color.
 */
package com.pelvelin.smarthome.device;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sunvalley.sunhome.R;

public class Humidifier023DeviceViewHolder extends PelvelinDeviceViewHolder {

    public ImageView device_mistiv;
    public TextView device_mist;

    public Humidifier023DeviceViewHolder(View view) {
        super(view);
        device_mistiv = (ImageView)view.findViewById(R.id.device_mistiv);
        device_mist =(TextView)view.findViewById(R.id.device_mist);
    }

}
