package com.mitenia.agilelink.framework;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.android.volley.Response;
import com.mitenia.agilelink.R;
import com.mitenia.aylasdk.AylaDatapoint;
import com.mitenia.aylasdk.AylaDevice;
import com.mitenia.aylasdk.AylaProperty;
import com.mitenia.aylasdk.error.AylaError;
import com.mitenia.aylasdk.error.ErrorListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Model of one device for the screens: what its list card shows, which of its properties are
 * switched, notified and scheduled, and which fragments show its details and schedules.
 * Subclasses describe each kind of device.
 */
public class ViewModel {
    protected AylaDevice _device;

    /**
     * Told when a datapoint sent through setDatapoint has been accepted (error is null) or has
     * failed (datapoint is null). This one does nothing with the result; subclasses override
     * setDatapointComplete to act on it.
     */
    public static class SetDatapointListener {
        public void setDatapointComplete(AylaDatapoint datapoint, AylaError error) {
        }
    }

    public ViewModel(AylaDevice device) {
        _device = device;
    }

    /**
     * @return one view model per device, each built by the session's view model provider
     */
    public static List<ViewModel> fromDeviceList(List<AylaDevice> devices) {
        List<ViewModel> list = new ArrayList<>();
        if (devices == null) {
            return list;
        }
        for (AylaDevice device : devices) {
            list.add(AMAPCore.sharedInstance().getSessionParameters().viewModelProvider
                    .viewModelForDevice(device));
        }
        return list;
    }

    public AylaDevice getDevice() {
        return _device;
    }

    /**
     * @return the device's name, or its DSN when it has no name
     */
    public String getName() {
        String name = _device.getFriendlyName();
        if (name == null || name.isEmpty()) {
            name = _device.getDsn();
        }
        return name;
    }

    public boolean isOnline() {
        return AylaDevice.ConnectionStatus.Online.equals(_device.getConnectionStatus());
    }

    public boolean isInLanMode() {
        return _device.isLanModeActive();
    }

    /**
     * @return the device's property with this name, or null if the device has none
     */
    public AylaProperty getProperty(String propertyName) {
        List<AylaProperty> properties = _device.getProperties();
        if (properties == null || propertyName == null) {
            return null;
        }
        for (AylaProperty property : properties) {
            if (propertyName.equals(property.getName())) {
                return property;
            }
        }
        return null;
    }

    /**
     * Sends a new value for a property of the device. The listener hears the result; a property
     * the device lacks is reported as an error.
     */
    public void setDatapoint(String propertyName, Object value, final SetDatapointListener listener) {
        AylaProperty property = getProperty(propertyName);
        if (property == null) {
            if (listener != null) {
                listener.setDatapointComplete(null, new AylaError(AylaError.ErrorType.InvalidArgument,
                        "Device " + _device.getDsn() + " has no property " + propertyName));
            }
            return;
        }
        property.createDatapoint(value, null, new Response.Listener<AylaDatapoint>() {
            @Override
            public void onResponse(AylaDatapoint datapoint) {
                if (listener != null) {
                    listener.setDatapointComplete(datapoint, null);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                if (listener != null) {
                    listener.setDatapointComplete(null, error);
                }
            }
        });
    }

    /**
     * @return the name of the property that switches the device on and off (the card's power
     * button), or null if it has none
     */
    public String getObservablePropertyName() {
        return null;
    }

    /**
     * @return the properties whose changes may be sent as notifications
     */
    public String[] getNotifiablePropertyNames() {
        return new String[0];
    }

    /**
     * @return the properties a schedule may set
     */
    public String[] getSchedulablePropertyNames() {
        return new String[0];
    }

    /**
     * @return the properties this model uses, each once
     */
    public String[] getManagedPropertyNames() {
        LinkedHashSet<String> names = new LinkedHashSet<>(getPropertyNames());
        return names.toArray(new String[names.size()]);
    }

    /**
     * Subclasses add the names of the properties they use to this list.
     */
    protected ArrayList<String> getPropertyNames() {
        return new ArrayList<>();
    }

    /**
     * @return the name shown for a property; the property name itself unless a subclass knows
     * better
     */
    public String friendlyNameForPropertyName(String propertyName) {
        return propertyName;
    }

    public AylaDevice.RegistrationType registrationType() {
        return AylaDevice.RegistrationType.SameLan;
    }

    public String deviceTypeName() {
        return "Device";
    }

    public Drawable getDeviceDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.generic_device);
    }

    /**
     * @return the fragment with this device's details and controls, or null if it has none
     */
    public Fragment getDetailsFragment() {
        return null;
    }

    /**
     * @return the fragment with this device's schedules, or null if it has none
     */
    public Fragment getScheduleFragment() {
        return null;
    }

    /**
     * @return the view type of this device's list card; the view model provider builds the card
     * for it
     */
    public int getItemViewType() {
        return 0;
    }

    /**
     * Fills a list card with this device's state.
     */
    public void bindViewHolder(RecyclerView.ViewHolder holder) {
    }
}
