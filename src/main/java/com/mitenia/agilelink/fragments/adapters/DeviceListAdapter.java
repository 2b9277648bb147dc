package com.mitenia.agilelink.fragments.adapters;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.mitenia.agilelink.MainActivity;
import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.agilelink.framework.ViewModel;
import com.mitenia.aylasdk.AylaDevice;

import java.util.List;

/**
 * Device cards of a list. The session's view model provider builds each device's view model and
 * each view type's card; the view model fills its card. A tap on a card goes to the click
 * listener given (the card's view carries its ViewModel as tag), or, without one, opens the
 * device's details.
 */
public class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<ViewModel> _deviceModels;
    private final View.OnClickListener _clickListener;

    public DeviceListAdapter(List<ViewModel> deviceModels, View.OnClickListener clickListener) {
        _deviceModels = deviceModels;
        _clickListener = clickListener;
    }

    public static DeviceListAdapter fromDeviceList(List<AylaDevice> devices, View.OnClickListener clickListener) {
        return new DeviceListAdapter(ViewModel.fromDeviceList(devices), clickListener);
    }

    public ViewModel getItem(int position) {
        return _deviceModels.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return _deviceModels.get(position).getItemViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return AMAPCore.sharedInstance().getSessionParameters().viewModelProvider
                .viewHolderForViewType(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewModel deviceModel = _deviceModels.get(position);
        deviceModel.bindViewHolder(holder);
        holder.itemView.setTag(deviceModel);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_clickListener != null) {
                    _clickListener.onClick(view);
                } else {
                    showDetails(deviceModel);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return _deviceModels.size();
    }

    /**
     * Opens the device's details screen; a device without one is left alone.
     */
    public static void showDetails(ViewModel deviceModel) {
        Fragment details = deviceModel.getDetailsFragment();
        if (details != null) {
            MainActivity.getInstance().pushFragment(details);
        }
    }
}
