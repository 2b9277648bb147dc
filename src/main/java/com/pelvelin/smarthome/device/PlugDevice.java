/*
 * Describes a plug outlet on top of the generic Pelvelin device wrapper. switch1 is its only
 * observed, notifiable and schedulable property. It supplies its own icon, the plug detail screen,
 * the shared schedule list screen, same-LAN registration and list row type 8.
 */
package com.pelvelin.smarthome.device;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import com.pelvelin.smarthome.HHMainActivity;
import com.mitenia.aylasdk.AylaDevice;
import com.pelvelin.smarthome.fragments.HHDevDetailPlugFragment;
import com.pelvelin.smarthome.fragments.HHScheduleListFragment;
import com.sunvalley.sunhome.R;

import java.util.ArrayList;

public class PlugDevice extends PelvelinDevice {
    private static final String LOG_TAG = "PlugDevice";

    public PlugDevice(AylaDevice device) {
        super(device);
    }

    @Override
    public String getObservablePropertyName() {
        return "switch1";
    }

    @Override
    public String[] getNotifiablePropertyNames() {
        // The literal matches getObservablePropertyName(), so renaming the switch property means
        // changing both places.
        return new String[]{ "switch1" };
    }

    @Override
    public String[] getSchedulablePropertyNames() {
        return new String[] {
                "switch1"
        };
    }

    @Override
    public Drawable getDeviceDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.hh_customelize14);
    }

    @Override
    public String friendlyNameForPropertyName(String propertyName) {
        if (propertyName.equals(getObservablePropertyName())) {
            // Only switch1 maps to the outlet friendly name, read from the HHMainActivity
            // singleton. Other properties use the parent's naming.
            return HHMainActivity.getInstance().getString(R.string.property_outlet_friendly_name);
        } else {
            return super.friendlyNameForPropertyName(propertyName);
        }
    }

    @Override
    protected ArrayList<String> getPropertyNames() {
        // Appends switch1 to whatever names the parent already collects.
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
        return HHDevDetailPlugFragment.newInstance(this);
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
        // Row type for plug rows, distinct from the lamp's 6.
        return 8;
    }
}
