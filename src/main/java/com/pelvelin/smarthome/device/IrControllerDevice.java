/*
 * Sends infrared pulse commands and learning-mode switches to the hub by setting datapoints on a
 * ViewModel, and supplies the hub's list row, icon and detail screen. One pulse or a list of
 * pulses becomes a list of PulseToDeviceBean keys. The keys are turned into JSON with Gson,
 * compressed and hex-encoded, then written either to ifracmd_to_dev for immediate sending (with a
 * short vibration) or to sch_cmd behind a schedule slot index. Learning mode is a 1 or 0 written
 * to study.
 */
package com.pelvelin.smarthome.device;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mitenia.agilelink.AgileLinkApplication;
import com.mitenia.agilelink.framework.ViewModel;
import com.mitenia.aylasdk.AylaDevice;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvelin.http.bean.PulseToDeviceBean;
import com.pelvelin.smarthome.fragments.IrController.HHDevDetailIrListFragment;
import com.pelvelin.smarthome.fragments.IrController.LogUtil;
import com.pelvelin.smarthome.fragments.IrController.cache.GzipUtils;
import com.sunvalley.sunhome.R;

import java.util.ArrayList;
import java.util.List;

public class IrControllerDevice extends PelvelinDevice {

    /** 红外转发器在服务器的参数 */
    public static final String PROPERTY_START_STUDY_MODE = "study";
    /**
     * Target of sendKeysToHub; its value is the hex text of the compressed key JSON.
     */
    public static final String PROPERTY_PULSE_TO_HUB = "ifracmd_to_dev";
    public static final String PROPERTY_PULSE_FROM_HUB = "ifracmd_from_dev";
    /**
     * Target of sendKeysToHubSchedule; its value is the slot index followed directly by the hex
     * payload.
     */
    public static final String PROPERTY_SCHCMD = "sch_cmd";
    /**
     * Returned by getSchedulablePropertyNames, so schedules for this hub use sch_ind rather than a
     * switch property.
     */
    public static final String PROPERTY_SCHIND = "sch_ind";


    public static void sendPulseToHub(ViewModel vm , String pulse , ViewModel
            .SetDatapointListener listener){
        // Wraps one pulse in a one-element key list so it takes the same serialize-and-send path
        // as a list of pulses.
        List<PulseToDeviceBean.Key> list = new ArrayList<PulseToDeviceBean.Key>();
        PulseToDeviceBean.Key key = new PulseToDeviceBean.Key();
        key.setPulse(pulse);
        list.add(key);
        sendKeysToHub(vm ,list, listener);
    }


    public static void sendPulseListToHub(ViewModel vm , List<String> pulseList ,
                                          ViewModel.SetDatapointListener listener){
        // An empty list returns before anything is sent, so the listener is never called and no
        // vibration happens.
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
        // serializeNulls keeps null fields in the JSON, so a key whose pulse is null still appears
        // with a null value.
        Gson gson = new GsonBuilder().serializeNulls().create();
        String jsondata = gson.toJson(data);
        LogUtil.d("send commond to device:"+jsondata);
        // The JSON goes through GzipUtils.compress with the UTF-8 charset name and then
        // bytesToHex, and that text is the datapoint value.
        vm.setDatapoint(PROPERTY_PULSE_TO_HUB, GzipUtils.bytesToHex(GzipUtils.compress(jsondata ,
                "UTF-8" )), listener);
        // The 100 ms vibration runs right after setDatapoint is called, without waiting for the
        // listener's result.
        Vibrator mVibrator = (Vibrator)AgileLinkApplication.getAppContext()
                .getSystemService(Context.VIBRATOR_SERVICE);

        mVibrator.vibrate(100); }


    /**
     * 向定时命令阵列传递pulse数据
     * 红外转发器在服务器的属性 ： sch_cmd
     * */


    public static void sendPulseToHubSchedule(int iSchIndex ,  ViewModel vm , String pulse ,
                                              ViewModel.SetDatapointListener listener){
        // Same one-key wrapping as sendPulseToHub, but the payload goes to schedule slot
        // iSchIndex.
        List<PulseToDeviceBean.Key> list = new ArrayList<PulseToDeviceBean.Key>();
        PulseToDeviceBean.Key key = new PulseToDeviceBean.Key();
        key.setPulse(pulse);
        list.add(key);
        sendKeysToHubSchedule(iSchIndex , vm ,list, listener);
    }


    public static void sendPulseListToHubSchedule(int iSchIndex , ViewModel vm , List<String>
            pulseList , ViewModel .SetDatapointListener listener){
        // An empty list writes nothing to sch_cmd and never calls the listener.
        if (pulseList.isEmpty()){
            return;
        }
        List<PulseToDeviceBean.Key> list = new ArrayList<PulseToDeviceBean.Key>();
        for (String pulse : pulseList ){
            PulseToDeviceBean.Key key = new PulseToDeviceBean.Key();
            key.setPulse(pulse);
            list.add(key);
        }
        sendKeysToHubSchedule(iSchIndex , vm , list , listener);
    }


    private static void sendKeysToHubSchedule(int iIndex ,  ViewModel vm
            , List<PulseToDeviceBean.Key> list ,  ViewModel .SetDatapointListener listener){
        // Builds the same JSON and hex payload as sendKeysToHub but does not vibrate.
        PulseToDeviceBean data = new PulseToDeviceBean();
        data.setKeys(list);
        Gson gson = new GsonBuilder().serializeNulls().create();
        String jsondata = gson.toJson(data);
        LogUtil.d("send commond to device:"+jsondata);
        // The index is joined in decimal with no separator, so index 3 with hex ab12 gives 3ab12,
        // and index 12 gives 12ab12.
        vm.setDatapoint(PROPERTY_SCHCMD, iIndex+GzipUtils.bytesToHex(GzipUtils.compress(jsondata ,
                "UTF-8" )), listener);
    }

    /**
     * 使红外转发器设备进入学习模式
     * 红外转发器在服务器的属性 ： study
     * */
    public static void startStudyMode(ViewModel vm ,ViewModel.SetDatapointListener listener){
        // Writes 1 to study; stopStudyMode writes 0 to the same property.
        vm.setDatapoint(PROPERTY_START_STUDY_MODE, 1 , listener);

    }

    /**
     * 使红外转发器设备退出学习模式
     * 红外转发器在服务器的属性 ： study
     * */
    public static void  stopStudyMode(ViewModel vm ,ViewModel.SetDatapointListener listener){
        vm.setDatapoint(PROPERTY_START_STUDY_MODE, 0 , listener);
    }


    public IrControllerDevice(AylaDevice device) {
        super(device);
    }

    @Override
    public String[] getSchedulablePropertyNames() {
        return new String[] {PROPERTY_SCHIND};
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder) {
        super.bindViewHolder(viewHolder);

        // Only the switch button is changed here: it is removed from the layout because this hub's
        // row has no on/off control.
        if (viewHolder instanceof PelvelinDeviceViewHolder) {

            PelvelinDeviceViewHolder deviceViewHolder = (PelvelinDeviceViewHolder) viewHolder;

            deviceViewHolder._switchButton.setVisibility(View.GONE);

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
        // IrControllerDeviceHasSub also returns 10, so the adapter builds the same row type for
        // both classes.
        return 10;
    }
}
