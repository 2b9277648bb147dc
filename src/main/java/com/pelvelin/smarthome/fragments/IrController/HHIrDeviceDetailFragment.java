/*
 * Base fragment for the IR setup screens; it ties each screen to one cloud device and to a shared
 * progress popup. onCreate looks up the device's view model by the DSN stored in the arguments and
 * creates a Handler used for delayed popup dismissal. While the fragment is resumed, it listens
 * for device changes. If the device is reported offline, it shows a toast and returns to the root
 * screen. Subclasses call showProgress and dismissProgress around long operations, and onDestroy
 * clears pending work and closes any popup still showing.
 */
package com.pelvelin.smarthome.fragments.IrController;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.agilelink.framework.ViewModel;
import com.mitenia.aylasdk.AylaDevice;
import com.mitenia.aylasdk.change.Change;
import com.mitenia.aylasdk.error.AylaError;
import com.pelvelin.smarthome.HHErrorUtils;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.fragments.HHAppFragment;
import com.sunvalley.sunhome.R;

public class HHIrDeviceDetailFragment extends HHAppFragment implements AylaDevice.DeviceChangeListener
{

    protected static final String ARG_IR_REMOTE_LIST = "arg_ir_remote_list";
    protected static final String ARG_IR_DEVICE_ID = "arg_ir_device_id";
    protected static final String ARG_IR_BRAND = "arg_ir_brand";
    protected static final String ARG_IR_TYPE = "arg_ir_type";
    protected static final String ARG_DEVICE_DSN = "DeviceDSN";

    protected ViewModel _deviceModel;
    /**
     * At most one popup at a time; showProgress reuses a showing one rather than creating a
     * second.
     */
    private PopupWindow popupWindow;
    private Handler uiHandler;

    /**
     * Cancels any pending delayed dismiss, then does nothing if a popup is already showing (it
     * stays up for the new operation) or the fragment is detached, so repeated calls never stack
     * popups.
     */
    protected void showProgress(){
        if(uiHandler != null){
            uiHandler.removeCallbacksAndMessages(null);
        }
        if(popupWindow!= null && popupWindow.isShowing()){
            return;
        }
        if(getActivity() == null){
            return;
        }

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View hh_popup_plugprocess = inflater.inflate(R.layout.hh_popup_plugprocess, null);
        popupWindow = new PopupWindow(hh_popup_plugprocess, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);
    }


    /**
     * Dismissal is delayed by 100 ms on uiHandler. If showProgress runs within that window, it
     * removes the queued dismiss, so a follow-up operation keeps the same popup up instead of
     * closing and reopening it.
     */
    protected void dismissProgress(){
        if(getActivity() == null){
            return;
        }
        if(popupWindow != null && popupWindow.isShowing()){
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    popupWindow.dismiss();
                }
            },100);

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AMAPCore core = AMAPCore.sharedInstance();
        // _deviceModel is set only when the arguments, the core singleton and its device manager
        // are all present.
        if(getArguments() != null && core != null && core.getDeviceManager() != null) {
            String deviceDsn = getArguments().getString(ARG_DEVICE_DSN);
            AylaDevice device = core.getDeviceManager().deviceWithDSN(deviceDsn);
            _deviceModel = core.getSessionParameters().viewModelProvider.viewModelForDevice(device);
        }

        // A no-argument Handler binds to the looper of the calling thread, here the main thread
        // running onCreate, so posted dismissals run on the UI thread.
        uiHandler = new Handler();
    }

    @Override
    public void onDestroy() {
        // Pending dismissals are dropped first so none runs after destruction; a popup that is
        // still showing is then closed directly.
        uiHandler.removeCallbacksAndMessages(null);
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and removing in onPause means device callbacks arrive only while the
        // fragment is in the foreground.
        _deviceModel.getDevice().addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        _deviceModel.getDevice().removeListener(this);
    }


    // Device change notifications
    // For this fragment, we care about the "connection_status" property, indicating whether the
    // device has gone offline (or is offline) so that we can display a toast and return to the
    // Main screen if the device turned off.
    @Override
    public void deviceChanged(AylaDevice device, Change change) {
        // Every change notification triggers this check. It reads the device's current status
        // rather than the change itself, so a device that is already offline also sends the user
        // back on its next change.
        if (AylaDevice.ConnectionStatus.Offline.equals(device.getConnectionStatus())) {
            // The device went offline
            Toast.makeText(getActivity(), R.string.devices_MSG_deviceOffline, Toast.LENGTH_SHORT).show();
            HHMainActivity.getInstance().popBackstackToRoot();
        }
    }

    @Override
    public void deviceError(AylaDevice device, AylaError error) {
        // An error only produces a toast; the screen stays open.
        Toast.makeText(getActivity(),
                HHErrorUtils.getUserMessage(getActivity(), error, R.string.unknown_error),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void deviceLanStateChanged(AylaDevice device, boolean enabled, AylaError ayError) {
    }


}
