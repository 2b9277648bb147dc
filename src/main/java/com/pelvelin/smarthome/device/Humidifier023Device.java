package com.pelvelin.smarthome.device;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.mitenia.agilelink.MainActivity;
import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.aylasdk.AylaDevice;
import com.mitenia.aylasdk.AylaProperty;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.fragments.HHDevDetailHumidifier023Fragment;
import com.pelvelin.smarthome.fragments.HHScheduleListFragment;
import com.sunvalley.sunhome.R;

import java.util.ArrayList;

/**
 * Home-list model for the humidifier whose list row shows only the mist level. Humidity is neither
 * read nor displayed here, unlike HumidifierDevice.
 */
public class Humidifier023Device extends PelvelinDevice {

    private static final String LOG_TAG = "HumidifierDevice";

    public static final String PROPERTY_TEMP = "temp";
    public static final String PROPERTY_MIST = "mist";
    public static final String PROPERTY_REMAIN = "remain";
    public static final String PROPERTY_MISTST = "mistSt";
    public static final String PROPERTY_WORKMODE = "workmode";
    public static final String PROPERTY_WATER = "water";
    public static final String PROPERTY_TIMER = "timer";

    private int mMistValue = 0x01;//02,03
    private int mHumiValue = 0x00;
    private int mHumiSeekBarValue = 0;//need *5 then add by 30
    private int mTimerValue = 0x00;
    private boolean isSleepMode = false;
    private boolean isNightLightMode = false;
    private int mWorkModeValue = 0x00;

    protected int isWater = 0;

    public Humidifier023Device(AylaDevice device) {
        super(device);
    }

    /**
     * A device has one or more notifiable properties. These properties can provide a
     * source for push notifications for a ViewModel of this class. This set of properties
     * for Device.getNotifiablePropertyNames may be a subset of the properties shown
     * on the home screen.
     *
     * @return An array of property names that may be subscribed to for push notifications
     */
    @Override
    public String[] getNotifiablePropertyNames() {
        return new String[] {"switch"};
    }

    /**
     * Some types of devices support scheduling. The properties that may be used in
     * a schedule are stored here. The name returned here may be different from what
     * is displayed on the home screen; this value represents the actual property name
     * on the Ayla service, and not necessarily the friendly name which is shown in the
     * UI.
     *
     * @return An array of property names that may be used in device schedules
     */
    @Override
    public String[] getSchedulablePropertyNames() {
        return new String[] {"switch"};
    }

    @Override
    public Drawable getDeviceDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.hh_customelize_humidifier023);
    }

    @Override
    public String friendlyNameForPropertyName(String propertyName) {
        // propertyName must be non-null because equals is called on it. The "switch" property is
        // labelled with the outlet friendly name, and every other name falls back to the parent.
        if (propertyName.equals(getObservablePropertyName())) {
            return MainActivity.getInstance().getString(R.string.property_outlet_friendly_name);
        }
        return super.friendlyNameForPropertyName(propertyName);
    }

    @Override
    protected ArrayList<String> getPropertyNames() {
        ArrayList<String> names = super.getPropertyNames();
        // Appends "switch" to the parent's list so the on/off value is fetched along with the
        // inherited properties.
        names.add(getObservablePropertyName());

        return names;
    }

    @Override
    public AylaDevice.RegistrationType registrationType() {
        return AylaDevice.RegistrationType.SameLan;
    }

    /**
     * Retrieves the device detail Fragment for this device type
     *
     * @return A Fragment for the details screen of this device
     */
    @Override
    public Fragment getDetailsFragment() {
        return HHDevDetailHumidifier023Fragment.newInstance(this);
    }

    /**
     * Retrieves the device schedule list Fragment for this device type
     *
     * @return A Fragment for the schedule list screen of this device
     */
    @Override
    public Fragment getScheduleFragment() {
        return HHScheduleListFragment.newInstance(this);
    }

    /**
     * Bind the device's properties to the ViewHolder provided. The ViewHolder has fields that
     * represent the device's properties, and this method fills those fields in based on the current
     * property values.
     *
     * @param viewHolder The ViewHolder to update with data from the device
     */
    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder) {
        super.bindViewHolder(viewHolder);

        if (viewHolder instanceof Humidifier023DeviceViewHolder) {
            AMAPCore.sharedInstance().getContext().getResources();
            Humidifier023DeviceViewHolder deviceViewHolder = (Humidifier023DeviceViewHolder)viewHolder;
            // Mist, timer, workmode and water are read here. A null value resets each field to its
            // default, so a missing datapoint never leaves a stale reading. A non-null value must
            // be an Integer, since the cast unboxes it.
            for (AylaProperty property : _device.getProperties()) {
                if (property.getName().equals(PROPERTY_MIST)) {
                    if (property.getValue() == null) {
                        mMistValue = 0x01;
                    } else {
                        mMistValue = (int) property.getValue();
                    }
                } else if (property.getName().equals(PROPERTY_TIMER)) {
                    if (property.getValue() == null) {
                        mTimerValue = 0x00;
                    } else {
                        // Device timer values are one higher than the stored index: 1 becomes 0
                        // and 3 becomes 2.
                        mTimerValue = (int) property.getValue()-1;
                    }
                } else if (property.getName().equals(PROPERTY_WORKMODE)) {
                    if (property.getValue() == null) {
                        mWorkModeValue = 0x00;
                    } else {
                        mWorkModeValue = (int) property.getValue();
                    }
                } else if (property.getName().equals(PROPERTY_WATER)) {
                    if (property.getValue() == null) {
                        isWater = 0x00;
                    } else {
                        // Kept so that onClick can refuse taps while the value is 1.
                        isWater = (int) property.getValue();
                    }
                }
            }

            // Only mist levels 1 to 3 have icons. Any other value leaves the image as it was.
            if (mMistValue == 0x01) {
                deviceViewHolder.device_mistiv.setImageResource(R.drawable.hh_home_icon_mist01_open);
            } else if (mMistValue == 0x02) {
                deviceViewHolder.device_mistiv.setImageResource(R.drawable.hh_home_icon_mist02_open);
            } else if (mMistValue == 0x03) {
                deviceViewHolder.device_mistiv.setImageResource(R.drawable.hh_home_icon_mist03_open);
            }

            // Runs after the icon is chosen, so the offline tint applies to the new image.
            textViewColorHandler(deviceViewHolder);
        }
    }

    protected void textViewColorHandler(Humidifier023DeviceViewHolder deviceViewHolder) {
        deviceViewHolder.device_mist.setTextColor(textColor);

        // The filter is cleared explicitly when online because view holders are reused and may
        // still carry the grey filter from an offline row.
        if (_device.getConnectionStatus().equals(AylaDevice.ConnectionStatus.Online)) {
            deviceViewHolder.device_mistiv.setColorFilter(null);
        } else {
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 draws the mist icon in grayscale to mark the device as not online.
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            deviceViewHolder.device_mistiv.setColorFilter(filter);
        }
    }

    @Override
    public void onClick(final View view){
        // Only a value of exactly 1 blocks the click. The toast is shown and the parent's click
        // handling is skipped entirely.
        if (isWater == 1) {
            Toast.makeText(HHMainActivity.getInstance(), R.string.deviceDetail_text_humiWaterless, Toast.LENGTH_LONG).show();
            return;
        }

        super.onClick(view);
    }

    @Override
    public String deviceTypeName() {
        return "Humidifier";
    }

    /**
     * Some types of devices require a view type for the RecyclerView's adapter. If this device
     * requires a custom ViewHolder, return a unique integer > 0, which will be returned as part
     * of the DeviceUIAdapter.onCreateViewHolder method.
     *
     * @return An integer > 0 to define the view type for this Device
     */
    @Override
    public int getItemViewType() {
        // Distinct from HumidifierDevice's 9 and the IR controllers' 10, as the view type contract
        // above requires a unique value.
        return 11;
    }

    @Override
    public String getObservablePropertyName() {
        return "switch";
    }
}
