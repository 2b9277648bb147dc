/*
 * Lists the signed-in user's devices as cards and keeps them current while the screen is resumed.
 * onResume registers with the device manager and builds the list, and updateDeviceList sorts the
 * devices, swaps in a fresh DeviceListAdapter and subscribes to each listed device again. onPause
 * drops both kinds of listener. Device-level callbacks only redraw the existing cards, while a
 * change to the manager's list rebuilds the whole adapter. The fragment is itself the cards' click
 * listener, so card taps come back to onClick.
 */
package com.mitenia.agilelink.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitenia.agilelink.MainActivity;
import com.mitenia.agilelink.R;
import com.mitenia.agilelink.fragments.adapters.DeviceListAdapter;
import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.agilelink.framework.UIConfig;
import com.mitenia.agilelink.framework.ViewModel;
import com.mitenia.aylasdk.AylaDevice;
import com.mitenia.aylasdk.AylaDeviceManager;
import com.mitenia.aylasdk.change.Change;
import com.mitenia.aylasdk.error.AylaError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The list of the signed-in user's devices, one card each (DeviceListAdapter). The list is built
 * again when the device manager's list changes, and the cards are redrawn when a device changes.
 * A tap on a card opens the device's details; the add button (add_button) is left to subclasses.
 */
public class AllDevicesFragment extends Fragment implements View.OnClickListener,
        AylaDeviceManager.DeviceManagerListener, AylaDevice.DeviceChangeListener {
    protected RecyclerView _recyclerView;
    protected RecyclerView.LayoutManager _layoutManager;
    protected TextView _emptyView;
    protected DeviceListAdapter _adapter;
    /** The devices this fragment listens to while it is shown. */
    private final List<AylaDevice> _listenedDevices = new ArrayList<>();
    /**
     * True only between onResume and onPause; updateDeviceList checks it, so a rebuild while
     * paused subscribes to no device.
     */
    private boolean _shown;

    public static AllDevicesFragment newInstance() {
        return new AllDevicesFragment();
    }

    public AllDevicesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fw_fragment_all_devices, container, false);
        _emptyView = (TextView) view.findViewById(R.id.empty);
        _recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        _recyclerView.setHasFixedSize(true);

        // Grid uses the column count from resources; List and ExpandingList are one column.
        if (MainActivity.getUIConfig()._listStyle == UIConfig.ListStyle.Grid) {
            // The grid's column count comes from the grid_width integer resource, so it can differ
            // by screen configuration.
            _layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.grid_width));
        } else {
            _layoutManager = new LinearLayoutManager(getActivity());
        }
        _recyclerView.setLayoutManager(_layoutManager);

        View addButton = view.findViewById(R.id.add_button);
        if (addButton != null) {
            addButton.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        _shown = true;
        // The manager is null when no session exists; the list is still built then and shows only
        // the empty text.
        AylaDeviceManager deviceManager = AMAPCore.sharedInstance().getDeviceManager();
        if (deviceManager != null) {
            deviceManager.addListener(this);
        }
        updateDeviceList();
    }

    @Override
    public void onPause() {
        super.onPause();
        _shown = false;
        AylaDeviceManager deviceManager = AMAPCore.sharedInstance().getDeviceManager();
        if (deviceManager != null) {
            deviceManager.removeListener(this);
        }
        stopListeningToDevices();
    }

    /**
     * Shows the device manager's devices in the session's order, or the empty text when there are
     * none (or nobody is signed in).
     */
    public void updateDeviceList() {
        List<AylaDevice> devices = new ArrayList<>();
        AylaDeviceManager deviceManager = AMAPCore.sharedInstance().getDeviceManager();
        if (deviceManager != null && deviceManager.getDevices() != null) {
            devices.addAll(deviceManager.getDevices());
        }
        // Sorted with the comparator the session parameters carry, so the card order is decided
        // there rather than here.
        Collections.sort(devices, AMAPCore.sharedInstance().getSessionParameters().deviceComparator);

        // Set before the view check, so the activity learns the account is empty even when this
        // fragment has no view yet.
        MainActivity.getInstance().setNoDevicesMode(devices.isEmpty());
        if (_recyclerView == null) {
            return;
        }
        _emptyView.setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
        _recyclerView.setVisibility(devices.isEmpty() ? View.GONE : View.VISIBLE);

        // A new adapter on every rebuild; ViewModel.fromDeviceList builds the view models, and
        // this fragment receives the card taps.
        _adapter = DeviceListAdapter.fromDeviceList(devices, this);
        _recyclerView.setAdapter(_adapter);

        // Drops the previous subscriptions first, so a device that stays in the list is not
        // registered twice: with three devices listed, the old three are removed and the same
        // three are added again.
        stopListeningToDevices();
        if (_shown) {
            for (AylaDevice device : devices) {
                device.addListener(this);
                _listenedDevices.add(device);
            }
        }
    }

    /**
     * Clears the record after removing, so a later rebuild starts from no subscriptions.
     */
    private void stopListeningToDevices() {
        for (AylaDevice device : _listenedDevices) {
            device.removeListener(this);
        }
        _listenedDevices.clear();
    }

    /**
     * A tap on a device card opens the device's details.
     */
    @Override
    public void onClick(View view) {
        // Cards carry their ViewModel as tag; the add button carries none, so its taps end here
        // unless a subclass overrides this method.
        if (view.getTag() instanceof ViewModel) {
            DeviceListAdapter.showDetails((ViewModel) view.getTag());
        }
    }

    @Override
    public void deviceListChanged() {
        // Manager callbacks can arrive after the fragment has left its activity; isAdded skips the
        // rebuild then.
        if (isAdded()) {
            updateDeviceList();
        }
    }

    @Override
    public void deviceChanged(AylaDevice device, Change change) {
        // Redraws every card rather than only the changed one; the adapter is null until the first
        // rebuild.
        if (_adapter != null) {
            _adapter.notifyDataSetChanged();
        }
    }

    /**
     * Device errors leave the list unchanged.
     */
    @Override
    public void deviceError(AylaDevice device, AylaError error) {
    }

    @Override
    public void deviceLanStateChanged(AylaDevice device, boolean lanEnabled, AylaError error) {
        if (_adapter != null) {
            _adapter.notifyDataSetChanged();
        }
    }
}
