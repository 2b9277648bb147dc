/*
 * Applies initial values to a newly configured device once it appears in the device manager.
 * setFirstActionValue(true, dsn) arms the handler, and startFirstActionDevice then finds the
 * device by DSN. For each of switch1 and brightness whose value is still null, it writes a value
 * through the device's view model. The asynchronous write callbacks set the two success flags, and
 * the brightness callback disarms the handler once both are true.
 */
package com.pelvelin.smarthome.handler;

import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.agilelink.framework.ViewModel;
import com.mitenia.aylasdk.AylaDatapoint;
import com.mitenia.aylasdk.AylaDevice;
import com.mitenia.aylasdk.AylaProperty;
import com.mitenia.aylasdk.error.AylaError;
import com.pelvelin.smarthome.logmanage.HHLog;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FirstConfigDeviceHandler
{

    private static FirstConfigDeviceHandler ourInstance = new FirstConfigDeviceHandler();
    private static Lock  reentantLock = new ReentrantLock();
    public static FirstConfigDeviceHandler getInstance() {

        if(ourInstance == null)
        {
            try {
                reentantLock.lock();

                if(ourInstance == null)
                {
                    ourInstance = new FirstConfigDeviceHandler();
                }
            }finally {
                reentantLock.unlock();
            }
        }
        return ourInstance;
    }

    /**
     * Shared by both writes; each write replaces it with the view model for the device being set.
     */
    private ViewModel _deviceModel;
    private boolean isNeedAction = false;
    private String mCurrDeviceDSN = "";
    private static final String PROPERTY_SWITCH1 = "switch1";
    private static final String BRIGHTNESS = "brightness";
    protected boolean actionSwitchSuccess = false;
    protected boolean actionBrigthnessuccess = false;

    private FirstConfigDeviceHandler() {
    }

    public  void startFirstActionDevice(){
        // Does nothing unless armed with a non-empty DSN. If no listed device matches, the state
        // stays armed so a later call can try again.
        if(isNeedAction){
            if(!mCurrDeviceDSN.equals("")){
                AMAPCore amapCore = AMAPCore.sharedInstance();
                for(AylaDevice device : amapCore.getDeviceManager().getDevices()){
                    if(device.getDsn().equals(mCurrDeviceDSN)){
                        // Only the first device with a matching DSN is handled.
                        setDeviceDefaultValue(device);
                        return;
                    }
                }
            }
        }
    }

    private void setDeviceDefaultValue(AylaDevice device){

        for (AylaProperty property : device.getProperties()){
            if(property.getName().equals(PROPERTY_SWITCH1)){
                // Properties that already hold a value are left alone, so a device that reports
                // both values gets no writes.
                if(property.getValue() == null){
                    actionSwitch(device);
                }
            }else if(property.getName().equals(BRIGHTNESS)){
                if(property.getValue() == null){
                    actionBrightness(device);
                }
            }
        }
    }



    private void actionBrightness(AylaDevice device){

        _deviceModel = null;
        AMAPCore amapCore = AMAPCore.sharedInstance();
        _deviceModel = amapCore.getSessionParameters().viewModelProvider.viewModelForDevice(device);
        // Writes 47 to brightness. The handler is disarmed through setFirstActionValue(false, "")
        // only when this callback sees both writes succeeded.
        _deviceModel.setDatapoint(BRIGHTNESS, 47, new ViewModel.SetDatapointListener() {
            @Override
            public void setDatapointComplete(AylaDatapoint aylaDatapoint, AylaError aylaError) {
                if (aylaError != null) {
                    String msg  = aylaError.toString();
                    HHLog.writeMsg(FirstConfigDeviceHandler.class, 2,"brightness error " + msg );
                }
                else
                {
                    actionBrigthnessuccess = true;
                }

                if(actionBrigthnessuccess && actionSwitchSuccess)
                {
                    setFirstActionValue(false,"");
                }
            }
        });
    }

    private void actionSwitch(AylaDevice device){
        _deviceModel = null;
        AMAPCore amapCore = AMAPCore.sharedInstance();
        _deviceModel = amapCore.getSessionParameters().viewModelProvider.viewModelForDevice(device);
        // Writes 1 to switch1. This callback only records success and does not disarm, so
        // disarming depends on the brightness callback seeing both flags true.
        _deviceModel.setDatapoint(PROPERTY_SWITCH1, 1, new ViewModel.SetDatapointListener() {
            @Override
            public void setDatapointComplete(AylaDatapoint aylaDatapoint, AylaError aylaError) {
                if (aylaError != null) {
                    String msg = aylaError.toString();
                    HHLog.writeMsg(FirstConfigDeviceHandler.class, 2,"switch1 error" + msg );

                }
                else
                {
                    actionSwitchSuccess = true;
                }
            }
        });
    }

    public void setFirstActionValue(boolean bol,String devieDSN){

        // Both flags are reset before the new arm state and DSN are stored, so successes from an
        // earlier device are not counted.
        actionSwitchSuccess = false;
        actionBrigthnessuccess = false;
        isNeedAction = bol;
        mCurrDeviceDSN = devieDSN;
    }

    public void setmCurrDeviceDSN(String mCurrDeviceDSN) {
        this.mCurrDeviceDSN = mCurrDeviceDSN;
    }
}
