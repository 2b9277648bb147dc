package com.mitenia.agilelink.device;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitenia.agilelink.R;

/**
 * Holder of a device card. It finds the name text (id device_name) and the online-state image
 * (id imageViewConnected); either is null when the card's layout lacks it.
 */
public class GenericDeviceViewHolder extends RecyclerView.ViewHolder {
    public TextView _deviceNameTextView;
    public ImageView _deviceStatusImageView;

    public GenericDeviceViewHolder(View v) {
        super(v);
        View name = v.findViewById(R.id.device_name);
        _deviceNameTextView = name instanceof TextView ? (TextView) name : null;
        View status = v.findViewById(R.id.imageViewConnected);
        _deviceStatusImageView = status instanceof ImageView ? (ImageView) status : null;
    }
}
