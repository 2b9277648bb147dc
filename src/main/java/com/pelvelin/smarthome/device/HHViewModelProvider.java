/*
 * Turns each Ayla device into a device view model chosen by its OEM model string, and turns list
 * view type ids into inflated card views wrapped in view holders. viewModelForDevice asks OEMInfo
 * to classify the OEM model, then builds the matching PelvelinDevice subclass. The floor lamp
 * device classes report one of the constants below from getItemViewType, and the list passes that
 * id back into viewHolderForViewType. That method picks a layout from the current list style and
 * wraps the inflated view in a holder. Any device type or view type not handled here is passed on
 * to AMAPViewModelProvider.
 */
package com.pelvelin.smarthome.device;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitenia.agilelink.MainActivity;
import com.mitenia.agilelink.device.AMAPViewModelProvider;
import com.mitenia.agilelink.framework.UIConfig;
import com.mitenia.agilelink.framework.ViewModel;
import com.mitenia.aylasdk.AylaDevice;
import com.pelvelin.OEMInfo;
import com.sunvalley.sunhome.R;

/**
 * Extension of the ViewModelProvider for custom view types.
 */
public class HHViewModelProvider extends AMAPViewModelProvider {
    /**
     * View type ids returned by device getItemViewType and matched as case labels in
     * viewHolderForViewType. Java rejects a repeated case label in one switch, so each id must
     * stay distinct for that switch to compile.
     */
    public static final int ITEM_VIEW_TYPE_FLOORLAMP_DEVICE = 7;
    public static final int ITEM_VIEW_TYPE_LAMP_DEVICE = 6;
    public static final int ITEM_VIEW_TYPE_PLUG_DEVICE = 8;
    public static final int ITEM_VIEW_TYPE_IRCONTROLLER_DEVICE = 10;
    public static final int ITEM_VIEW_TYPE_HUMIDIFIER_DEVICE = 9;
    public static final int ITEM_VIEW_TYPE_HUMIDIFIER023_DEVICE = 11;
    /**
     * FloorLamp2 and FloorLampEU get their own ids, although viewHolderForViewType gives them the
     * same layouts and holder class as the original floor lamp.
     */
    public static final int ITEM_VIEW_TYPE_FLOORLAMP2_DEVICE = 71;
    public static final int ITEM_VIEW_TYPE_FLOORLAMPEU_DEVICE = 72;

    /**
     * Given an AylaDevice, create and return a ViewModel for it
     *
     * @param device keep same and use oemModel to differentiate the product type
     * @return  an instance of a ViewModel for the device
     */
    @Override
    public ViewModel viewModelForDevice(AylaDevice device) {
        ViewModel viewModel;
        // The OEM model string, not the base model, decides which device class is built.
        String productName = device.getOemModel();
        device.getModel();

        OEMInfo.HHDeviceType type;
        type = OEMInfo.HHDeviceType.Plug;
        // This result alone drives the switch below; the value assigned just before it is replaced
        // here.
        type = OEMInfo.deviceTypeFromOEMMode(productName);

        // Each case wraps the same AylaDevice in a different view model, which sets the managed
        // properties, details fragment and view type for that product.
        switch (type) {
            case Plug:
                viewModel = new PlugDevice(device);
                break;
            case FloorLamp:
                viewModel = new FloorLampDevice(device);
                break;
            case Lamp:
                viewModel = new LampDevice(device);
                break;
            case Humidifier:
                viewModel = new HumidifierDevice(device);
                break;
            case Humidifier023:
                viewModel = new Humidifier023Device(device);
                break;
            case IrController:
                viewModel = new IrControllerDevice(device);
                break;
            case FloorLampEU:
                viewModel = new FloorLampEUDevice(device);
                break;
            case FloorLamp2:
                viewModel = new FloorLamp2Device(device);
                break;
            default:
                // Types with no case here, for example any the OEM lookup adds later, get the base
                // provider's generic view model.
                viewModel = super.viewModelForDevice(device);
        }


        return viewModel;
    }

    /**
     * Create and return a ViewHolder for the given viewType
     *
     * @param parent   The ViewGroup being populated
     * @param viewType The view type to be populated
     * @return a GenericDevice.ViewHolder which represents the view type
     */
    @Override
    public RecyclerView.ViewHolder viewHolderForViewType(ViewGroup parent, int viewType) {
        View v;

        // The list style is read from the shared UI config on every call, so a style change only
        // affects holders created after it.
        UIConfig.ListStyle listStyle = MainActivity.getUIConfig()._listStyle;
        // Every handled case assigns a real layout before inflating, so the initial zero is never
        // passed to the inflater.
        int resId = 0;
        switch (viewType) {
            case ITEM_VIEW_TYPE_FLOORLAMP_DEVICE:
                // Grid uses the floor lamp grid card, ExpandingList uses the shared expandable
                // card, and any other style gets the plain floor lamp card.
                if (listStyle == UIConfig.ListStyle.Grid) {
                    resId = R.layout.hh_cardview_floorlamp_device_grid;
                } else if (listStyle == UIConfig.ListStyle.ExpandingList) {
                    resId = R.layout.cardview_ayla_evb_device_expandable;
                } else {
                    resId = R.layout.hh_cardview_floorlamp_device;
                }

                // attachToRoot is false because RecyclerView attaches the view itself; the parent
                // is passed only so the layout params resolve against it.
                v = LayoutInflater.from(parent.getContext())
                        .inflate(resId, parent, false);
                return new FloorLampDeviceViewHolder(v);

            // The EU floor lamp picks the same three layouts and FloorLampDeviceViewHolder, so its
            // list card matches the original floor lamp.
            case ITEM_VIEW_TYPE_FLOORLAMPEU_DEVICE:
                if (listStyle == UIConfig.ListStyle.Grid) {
                    resId = R.layout.hh_cardview_floorlamp_device_grid;
                } else if (listStyle == UIConfig.ListStyle.ExpandingList) {
                    resId = R.layout.cardview_ayla_evb_device_expandable;
                } else {
                    resId = R.layout.hh_cardview_floorlamp_device;
                }

                v = LayoutInflater.from(parent.getContext())
                        .inflate(resId, parent, false);
                return new FloorLampDeviceViewHolder(v);

            // FloorLamp2 follows the same path as the other floor lamps, giving three view types
            // with one shared card look.
            case ITEM_VIEW_TYPE_FLOORLAMP2_DEVICE:
                if (listStyle == UIConfig.ListStyle.Grid) {
                    resId = R.layout.hh_cardview_floorlamp_device_grid;
                } else if (listStyle == UIConfig.ListStyle.ExpandingList) {
                    // Every device type shown here falls back to this one expandable layout when
                    // the list style is ExpandingList.
                    resId = R.layout.cardview_ayla_evb_device_expandable;
                } else {
                    resId = R.layout.hh_cardview_floorlamp_device;
                }

                v = LayoutInflater.from(parent.getContext())
                        .inflate(resId, parent, false);
                return new FloorLampDeviceViewHolder(v);

            // Lamp, plug, IR controller and both humidifier cases follow the same pattern, each
            // with its own grid and plain layouts and its own holder class.
            case ITEM_VIEW_TYPE_LAMP_DEVICE:
                if (listStyle == UIConfig.ListStyle.Grid) {
                    resId = R.layout.hh_cardview_lamp_device_grid;
                } else if (listStyle == UIConfig.ListStyle.ExpandingList) {
                    resId = R.layout.cardview_ayla_evb_device_expandable;
                } else {
                    resId = R.layout.hh_cardview_lamp_device;
                }

                v = LayoutInflater.from(parent.getContext())
                        .inflate(resId, parent, false);
                return new LampDeviceViewHolder(v);

            case ITEM_VIEW_TYPE_PLUG_DEVICE:
                if (listStyle == UIConfig.ListStyle.Grid) {
                    resId = R.layout.hh_cardview_plug_device_grid;
                } else if (listStyle == UIConfig.ListStyle.ExpandingList) {
                    resId = R.layout.cardview_ayla_evb_device_expandable;
                } else {
                    resId = R.layout.hh_cardview_plug_device;
                }

                v = LayoutInflater.from(parent.getContext())
                        .inflate(resId, parent, false);
                return new PlugDeviceViewHolder(v);
            case ITEM_VIEW_TYPE_IRCONTROLLER_DEVICE:
                if (listStyle == UIConfig.ListStyle.Grid) {
                    resId = R.layout.hh_cardview_ircontroller_device_grid;
                } else if (listStyle == UIConfig.ListStyle.ExpandingList) {
                    resId = R.layout.cardview_ayla_evb_device_expandable;
                } else {
                    resId = R.layout.hh_cardview_ircontroller_device;
                }

                v = LayoutInflater.from(parent.getContext())
                        .inflate(resId, parent, false);
                return new IrControllerDeviceViewHolder(v);

            case ITEM_VIEW_TYPE_HUMIDIFIER_DEVICE:
                if (listStyle == UIConfig.ListStyle.Grid) {
                    resId = R.layout.hh_cardview_humidifier_device_grid;
                } else if (listStyle == UIConfig.ListStyle.ExpandingList) {
                    resId = R.layout.cardview_ayla_evb_device_expandable;
                } else {
                    resId = R.layout.hh_cardview_humidifier_device;
                }

                v = LayoutInflater.from(parent.getContext())
                        .inflate(resId, parent, false);
                return new HumidifierDeviceViewHolder(v);

            case ITEM_VIEW_TYPE_HUMIDIFIER023_DEVICE:
                if (listStyle == UIConfig.ListStyle.Grid) {
                    resId = R.layout.hh_cardview_humidifier023_device_grid;
                } else if (listStyle == UIConfig.ListStyle.ExpandingList) {
                    resId = R.layout.cardview_ayla_evb_device_expandable;
                } else {
                    resId = R.layout.hh_cardview_humidifier023_device;
                }

                v = LayoutInflater.from(parent.getContext())
                        .inflate(resId, parent, false);
                return new Humidifier023DeviceViewHolder(v);

            // Ids not listed here, such as those of the base framework devices, are inflated by
            // AMAPViewModelProvider.
            default:
                return super.viewHolderForViewType(parent, viewType);
        }
    }

}
