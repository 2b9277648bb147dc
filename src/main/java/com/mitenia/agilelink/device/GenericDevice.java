package com.mitenia.agilelink.device;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mitenia.agilelink.framework.ViewModel;
import com.mitenia.aylasdk.AylaDevice;

/**
 * View model of a device of a kind the app has no own model for. Its card shows the device's
 * name and whether it is online.
 */
public class GenericDevice extends ViewModel {

    public GenericDevice(AylaDevice device) {
        super(device);
    }

    @Override
    public int getItemViewType() {
        return AMAPViewModelProvider.ITEM_VIEW_TYPE_GENERIC_DEVICE;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {
        if (!(holder instanceof GenericDeviceViewHolder)) {
            return;
        }
        GenericDeviceViewHolder deviceHolder = (GenericDeviceViewHolder) holder;
        if (deviceHolder._deviceNameTextView != null) {
            deviceHolder._deviceNameTextView.setText(getName());
        }
        if (deviceHolder._deviceStatusImageView != null) {
            // The image shows only while the device is online.
            deviceHolder._deviceStatusImageView.setVisibility(isOnline() ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
