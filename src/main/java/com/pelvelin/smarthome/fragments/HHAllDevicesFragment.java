/*
 * Extends the shared device list screen so that each list refresh also starts the backend icon
 * download and the IR hub sub-device fetch. When the icons arrive, the card adapter redraws. Both
 * the action bar item and the list's add button open the add-device flow.
 */
package com.pelvelin.smarthome.fragments;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.mitenia.agilelink.fragments.AllDevicesFragment;
import com.mitenia.agilelink.framework.AMAPCore;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.fragments.IrControllerManage.IrControllerManager;
import com.pelvelin.smarthome.handler.DeviceNetworkImageHandler;
import com.sunvalley.sunhome.R;

/**
 * The home screen's device list, with "Add device" in the action bar. Each time the list loads,
 * the device icons stored on the backend and the IR hubs' sub-devices are fetched.
 */
public class HHAllDevicesFragment extends AllDevicesFragment implements DeviceNetworkImageHandler.IDownLoadImage {

    public static HHAllDevicesFragment newInstance() {
        return new HHAllDevicesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the Add device item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set only when the host activity has a support action bar.
        if (getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.all_devices);
            }
        }
    }

    @Override
    public void updateDeviceList() {
        super.updateDeviceList();
        // updateDeviceList can run while the fragment is detached or before a device manager
        // exists. In either case only the base list update happens, and neither fetch starts.
        if (isAdded() && AMAPCore.sharedInstance().getDeviceManager() != null) {
            // This fragment is passed as the IDownLoadImage listener, so downloadImageFinished
            // below is called back here.
            DeviceNetworkImageHandler.getInstance().startLoadNetworkImage(this);
            IrControllerManager.getInstance().startAcceptIrSubDevice(getContext());
        }
    }

    /**
     * The downloaded icons are in their files now: the cards load them again.
     */
    @Override
    public void downloadImageFinished() {
        // _adapter comes from the base fragment and may not exist yet.
        if (_adapter != null) {
            _adapter.notifyDataSetChanged();
        }
    }

    /**
     * Single-image progress is ignored; the list is redrawn only once, in downloadImageFinished.
     */
    @Override
    public void downloadedImage(String networkPath) {
    }

    /**
     * On failure the cards keep whatever icons they already show.
     */
    @Override
    public void downloadFailed() {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The item id is the one onOptionsItemSelected checks. SHOW_AS_ACTION_ALWAYS keeps the
        // item in the bar rather than the overflow menu.
        MenuItem item = menu.add(Menu.NONE, R.id.start_action_add_device, Menu.NONE, R.string.start_menu_addDevice);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.start_action_add_device) {
            addDevice();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // The add button and the menu item both lead to addDevice; every other view keeps the base
        // fragment's click handling.
        if (view.getId() == R.id.add_button) {
            addDevice();
        } else {
            super.onClick(view);
        }
    }

    /**
     * This relies on HHMainActivity.getInstance() being non-null, since its result is used without
     * a check.
     */
    private void addDevice() {
        HHMainActivity.getInstance().pushFragment(HHAddDeviceSDTFragment.newInstance());
    }
}
