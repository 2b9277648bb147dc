package com.mitenia.agilelink.device;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitenia.agilelink.R;
import com.mitenia.agilelink.framework.ViewModel;
import com.mitenia.aylasdk.AylaDevice;

/**
 * Builds the view model of each device and the list card of each view type. The app's provider
 * extends this one for its own kinds of devices; everything else gets a GenericDevice and the
 * generic card.
 */
public class AMAPViewModelProvider {
    public static final int ITEM_VIEW_TYPE_GENERIC_DEVICE = 1;

    public ViewModel viewModelForDevice(AylaDevice device) {
        return new GenericDevice(device);
    }

    public RecyclerView.ViewHolder viewHolderForViewType(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fw_cardview_generic_device, parent, false);
        return new GenericDeviceViewHolder(v);
    }
}
