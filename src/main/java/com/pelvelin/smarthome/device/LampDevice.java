/*
 * Describes a lamp on top of the generic Pelvelin wrapper around an Ayla device. The switch1
 * property drives on/off state and notifications, and brightness is also schedulable. It supplies
 * the lamp icon, the older detail screen, the shared schedule list screen, same-LAN registration
 * and list row type 6.
 */
package com.pelvelin.smarthome.device;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import com.mitenia.agilelink.MainActivity;
import com.mitenia.aylasdk.AylaDevice;
import com.pelvelin.smarthome.fragments.HHDeviceDetailOLDFragment;
import com.pelvelin.smarthome.fragments.HHScheduleListFragment;
import com.sunvalley.sunhome.R;

import java.util.ArrayList;

public class LampDevice extends PelvelinDevice {
    private static final String LOG_TAG = "LampDevice";

    public LampDevice(AylaDevice device) {
        super(device);
    }

    @Override
    public String getObservablePropertyName() {
        return "switch1";
    }

    @Override
    public String[] getNotifiablePropertyNames() {
        return new String[]{getObservablePropertyName()};
    }

    @Override
    public String[] getSchedulablePropertyNames() {
        // brightness can be scheduled but is not in the notifiable list, which holds only switch1.
        return new String[]{
                "switch1",
                "brightness"
        };
    }

    @Override
    public Drawable getDeviceDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.hh_deng);
    }

    @Override
    protected Drawable getSwitchedDrawable(Resources resources) {
        // Hands the current isOn() state to the two-argument overload, so the drawable follows the
        // switch.
        return getSwitchedDrawable(resources, isOn());
    }

    @Override
    public String friendlyNameForPropertyName(String propertyName) {
        // Only switch1 gets the outlet friendly name from the MainActivity singleton. Any other
        // name falls through to the parent's lookup.
        if (propertyName.equals(getObservablePropertyName())) {
            return MainActivity.getInstance().getString(R.string.property_outlet_friendly_name);
        } else {
            return super.friendlyNameForPropertyName(propertyName);
        }
    }

    @Override
    protected ArrayList<String> getPropertyNames() {
        // Extends the parent's list with switch1 rather than replacing it.
        ArrayList<String> names = super.getPropertyNames();
        names.add(getObservablePropertyName());
        return names;
    }

    @Override
    public AylaDevice.RegistrationType registrationType() {
        return AylaDevice.RegistrationType.SameLan;
    }

    @Override
    public Fragment getDetailsFragment() {
        // Use the "OLD" layout
        return HHDeviceDetailOLDFragment.newInstance(this);
    }

    @Override
    public Fragment getScheduleFragment() {
        return HHScheduleListFragment.newInstance(this);
    }

    @Override
    public String deviceTypeName() {
        return "LAMP";
    }

    @Override
    public int getItemViewType() {
        // Row type used to tell lamp rows apart. PlugDevice returns 8.
        return 6;
    }
}
