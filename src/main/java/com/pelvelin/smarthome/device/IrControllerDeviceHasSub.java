/*
 * Lets the user drive infrared sub-devices learned by a hub: pulses and learning mode go out
 * through static ViewModel helpers, and the list row shows the hub's sub-devices. bindViewHolder
 * registers this object as the row adapter's click listener, marks the row online or offline, and
 * loads this hub's sub-devices from IrDeviceManager by DSN into mIRDeviceBeanList. onItemOnClick
 * indexes that same list and opens a TV, AC or light control screen, so a bind has to come before
 * any tap.
 */
package com.pelvelin.smarthome.device;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mitenia.agilelink.AgileLinkApplication;
import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.agilelink.framework.ViewModel;
import com.mitenia.aylasdk.AylaDevice;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvelin.http.bean.IrDeviceBean;
import com.pelvelin.http.bean.PulseToDeviceBean;
import com.pelvelin.smarthome.HHMainActivity;
import com.pelvelin.smarthome.fragments.IrController.HHAcControllerFragment;
import com.pelvelin.smarthome.fragments.IrController.HHDevDetailIrListFragment;
import com.pelvelin.smarthome.fragments.IrController.HHLightControllerFragment;
import com.pelvelin.smarthome.fragments.IrController.HHTvControllerFragment;
import com.pelvelin.smarthome.fragments.IrController.LogUtil;
import com.pelvelin.smarthome.fragments.IrController.cache.GzipUtils;
import com.pelvelin.smarthome.fragments.IrController.cache.IrDeviceManager;
import com.pelvelin.smarthome.fragments.adapters.HHDeviceSubListAdapter;
import com.sunvalley.sunhome.R;

import java.util.ArrayList;
import java.util.List;

public class IrControllerDeviceHasSub extends PelvelinDevice implements HHDeviceSubListAdapter
        .MyItemOnClickListener {

    public static final String PROPERTY_START_STUDY_MODE = "study";
    public static final String PROPERTY_PULSE_TO_HUB = "ifracmd_to_dev";
    public static final String PROPERTY_PULSE_FROM_HUB = "ifracmd_from_dev";

    /**
     * Set on each bind and read by onItemOnClick, so the tapped position refers to the list last
     * passed to updateView.
     */
    List<IrDeviceBean> mIRDeviceBeanList;

    public static void sendPulseToHub(ViewModel vm , String pulse , ViewModel
            .SetDatapointListener listener){
        // Wraps one pulse in a one-element key list so it follows the same path as a pulse list.
        List<PulseToDeviceBean.Key> list = new ArrayList<PulseToDeviceBean.Key>();
        PulseToDeviceBean.Key key = new PulseToDeviceBean.Key();
        key.setPulse(pulse);
        list.add(key);
        sendKeysToHub(vm ,list, listener);
    }


    public static void sendPulseListToHub(ViewModel vm , List<String> pulseList ,
                                          ViewModel.SetDatapointListener listener){
        // An empty list returns before anything is sent; no datapoint, vibration or listener call
        // happens.
        if (pulseList.isEmpty()){
            return;
        }
        List<PulseToDeviceBean.Key> list = new ArrayList<PulseToDeviceBean.Key>();
        for (String pulse : pulseList ){
            PulseToDeviceBean.Key key = new PulseToDeviceBean.Key();
            key.setPulse(pulse);
            list.add(key);
        }
        sendKeysToHub(vm , list , listener);
    }


    private static void sendKeysToHub(ViewModel vm , List<PulseToDeviceBean.Key> list ,  ViewModel
            .SetDatapointListener listener){
        PulseToDeviceBean data = new PulseToDeviceBean();
        data.setKeys(list);
        // serializeNulls keeps null fields, so a key without a pulse is still written with a null
        // value.
        Gson gson = new GsonBuilder().serializeNulls().create();
        String jsondata = gson.toJson(data);
        LogUtil.d(jsondata);
        // The JSON goes through GzipUtils.compress with the UTF-8 charset name and bytesToHex, and
        // the hex text becomes the ifracmd_to_dev value.
        vm.setDatapoint(PROPERTY_PULSE_TO_HUB, GzipUtils.bytesToHex(GzipUtils.compress(jsondata ,
                "UTF-8" )), listener);
        // The 100 ms vibration follows the setDatapoint call immediately, whether or not the write
        // later succeeds.
        Vibrator mVibrator = (Vibrator)AgileLinkApplication.getAppContext()
                .getSystemService(Context.VIBRATOR_SERVICE);

        mVibrator.vibrate(100); }

    public static void startStudyMode(ViewModel vm ,ViewModel.SetDatapointListener listener){
        // Writes 1 to study; stopStudyMode writes 0 to the same property.
        vm.setDatapoint(PROPERTY_START_STUDY_MODE, 1 , listener);

    }

    public static void  stopStudyMode(ViewModel vm ,ViewModel.SetDatapointListener listener){
        vm.setDatapoint(PROPERTY_START_STUDY_MODE, 0 , listener);
    }

    public IrControllerDeviceHasSub(AylaDevice device) {
        super(device);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder) {
        super.bindViewHolder(viewHolder);

        // Other holder types get only the base binding.
        if (viewHolder instanceof IrControllerDeviceHasSubViewHolder) {
            IrControllerDeviceHasSubViewHolder deviceViewHolder = (IrControllerDeviceHasSubViewHolder) viewHolder;
            // Setting the listener on each bind points the reused row's adapter at this device, so
            // taps reach this instance's onItemOnClick.
            deviceViewHolder._adapter.setItemOnClickListener(this);
            // Any status other than Online counts as offline for the sub-device list.
            if (_device.getConnectionStatus().equals(AylaDevice.ConnectionStatus.Online)) {
                deviceViewHolder._adapter.setOffline(false);
            } else {
                deviceViewHolder._adapter.setOffline(true);
            }
            // The list is looked up again on every bind, so changes held by IrDeviceManager show
            // up on the next bind.
            mIRDeviceBeanList = IrDeviceManager.sharedInstance().irDevicesForDsn(_device.getDsn());
            // When no sub-devices are cached for this DSN, the view shows an empty list.
            if (mIRDeviceBeanList == null) {
                // A DSN with no stored sub-devices gives an empty list, so updateView and
                // onItemOnClick never see null after a bind.
                mIRDeviceBeanList = new ArrayList<IrDeviceBean>();
            }
            deviceViewHolder.updateView(mIRDeviceBeanList);
        }

    }

    public Drawable getDeviceDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.hh_customelize17);
    }


    @Override
    public Fragment getDetailsFragment() {
        return HHDevDetailIrListFragment.newInstance(this);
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
        // Shares view type 10 with IrControllerDevice, so both use the same row type in the
        // adapter.
        return 10;
    }

    @Override
    public void onItemOnClick(View view, int position) {
        // position must lie within the list from the last bind; a position past its end makes get
        // throw.
        IrDeviceBean irDeviceBean = mIRDeviceBeanList.get(position);
        AMAPCore core = AMAPCore.sharedInstance();
        // vm stays null when the core has no device manager, and the control fragment is then
        // created with a null ViewModel.
        ViewModel vm = null;
        if (core.getDeviceManager() != null) {
            vm = core.getSessionParameters().viewModelProvider.viewModelForDevice(_device);
        }
        // Type IDs 2, 5 and 10 open the TV, AC and light control screens; any other ID falls
        // through and nothing opens.
        switch(irDeviceBean.getSubdevice_typeID()){
            case 2:
                Fragment tvControllerFragment =
                        HHTvControllerFragment.newInstance(vm , irDeviceBean);
                // Each screen is pushed onto the main activity, given the ViewModel and the tapped
                // sub-device bean.
                HHMainActivity.getInstance().pushFragment(tvControllerFragment);
                break;

            case 5:
                Fragment acControllerFragment =
                        HHAcControllerFragment.newInstance(vm , irDeviceBean);
                HHMainActivity.getInstance().pushFragment(acControllerFragment);
                break;

            case 10:
                Fragment lightControllerFragment =
                        HHLightControllerFragment.newInstance(vm , irDeviceBean);
                HHMainActivity.getInstance().pushFragment(lightControllerFragment);
                break;
        }

    }
}
