/*
 * Looks up a humidifier row's mist icon, humidity label and mist label by id once;
 * HumidifierDevice.bindViewHolder then writes the humidistat text, mist image, text colors and
 * offline grey filter into them.
 */
package com.pelvelin.smarthome.device;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sunvalley.sunhome.R;

public class HumidifierDeviceViewHolder extends PelvelinDeviceViewHolder {

    public ImageView device_mistiv;
    public TextView device_humidity;
    public TextView device_mist;

    public HumidifierDeviceViewHolder(View view) {
        super(view);
        device_mistiv = (ImageView)view.findViewById(R.id.device_mistiv);
        device_humidity = (TextView)view.findViewById(R.id.device_humidity);
        device_mist =(TextView)view.findViewById(R.id.device_mist);
    }

}
