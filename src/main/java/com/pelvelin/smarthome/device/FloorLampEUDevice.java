package com.pelvelin.smarthome.device;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import com.mitenia.agilelink.MainActivity;
import com.mitenia.aylasdk.AylaDevice;
import com.pelvelin.smarthome.fragments.HHDevDetailFloorLampFragment;
import com.pelvelin.smarthome.fragments.HHScheduleListFragment;
import com.sunvalley.sunhome.R;

import java.util.ArrayList;

/**
 * Behaves like FloorLampDevice, with the same properties, drawable and details fragment. Only its
 * list view type id (72) differs.
 */
public class FloorLampEUDevice extends PelvelinDevice {
    private static final String LOG_TAG = "FloorLampDevice";

    public FloorLampEUDevice(AylaDevice dev) {
        super(dev);
    }

    @Override
    public String[] getManagedPropertyNames() {
        // These strings must match the device property names exactly.
        return new String[] {
                "switch1",
                "brightness",
                "version"
        };
    }

    @Override
    public String[] getNotifiablePropertyNames() {
        // Only on/off and brightness are offered for notifications.
        return new String[] {
                "switch1",
                "brightness"
        };
    }

    @Override
    public String[] getSchedulablePropertyNames() {
        // Schedules can set only switch1 and brightness.
        return new String[] {
                "switch1",
                "brightness"
        };
    }

    @Override
    public Drawable getDeviceDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.hh_floorlamp);
    }

    /**
     * @return the name of the observed on/off property of this device
     */
    @Override
    public String getObservablePropertyName() {
        return "switch1";
    }

    /**
     * Returns the "friendly" name of a managed property
     * @param propertyName The name of the property, for example Device.PROPERTY_NAME
     * @return A displayable name for the property
     */
    @Override
    public String friendlyNameForPropertyName(String propertyName) {
        String resourceString = propertyName;
        // propertyName must not be null, since equals is called on it. Only the on/off property
        // gets the outlet label; every other name is resolved by the base class.
        if (propertyName.equals(getObservablePropertyName())) {
            resourceString = MainActivity.getInstance().getString(R.string.property_outlet_friendly_name);

        } else {
            resourceString = super.friendlyNameForPropertyName(propertyName);
        }
        return resourceString;
    }

    /**
     * Returns the names of all Properties we care about in this Device
     * @return A list of property names
     */
    @Override
    protected ArrayList<String> getPropertyNames() {
        // Get the base set of properties.
        ArrayList<String> properties = super.getPropertyNames();

        // Add the observable property
        properties.add(getObservablePropertyName());
        // The names are appended to the base list without removing duplicates.
        properties.add(PROPERTY_BRIGHTNESS);

        return properties;
    }

    /**
     * @return RegistrationType.SameLan since this device will only pair when a smartphone is
     * on the same local LAN.
     */
    @Override
    public AylaDevice.RegistrationType registrationType() {
        return AylaDevice.RegistrationType.SameLan;
    }

    /**
     * Get the DeviceDetailsFragment for this PelvelinDevice
     * @return HHDevDetailFloorLampFragment
     */
    @Override
    public Fragment getDetailsFragment() {
        return HHDevDetailFloorLampFragment.newInstance(this);
    }

    @Override
    public Fragment getScheduleFragment() {
        return HHScheduleListFragment.newInstance(this);
    }

    /**
     * Returns the type name for this device
     * @return the type name
     */
    @Override
    public String deviceTypeName() {
        // The two other floor lamp classes return the same "LAMP", so this name alone does not
        // tell the three apart.
        return "LAMP";
    }

    /**
     * Returns the view type for this device to be used in device lists
     * @return ITEM_VIEW_TYPE_FLOORLAMPEU_DEVICE
     */
    @Override
    public int getItemViewType() {
        // Using its own id keeps this variant distinct in the list, even though it is given the
        // same layouts as FloorLampDevice.
        return HHViewModelProvider.ITEM_VIEW_TYPE_FLOORLAMPEU_DEVICE;
    }
}
