/*
 * Loads the infrared sub-device list of each IR hub known to the device manager into a shared
 * cache. startAcceptIrSubDevice walks the registered devices, keeps those whose OEM model maps to
 * the IrController type, and passes each hub's DSN to acceptIrSubDevice. That method sets up the
 * Kookong SDK for the DSN, looks in the cache, and requests the list over HTTP only when nothing
 * is cached, merging the reply into the cache whenever it arrives. The instance field is created
 * at class load, so getInstance normally returns that object without taking the lock.
 */
package com.pelvelin.smarthome.fragments.IrControllerManage;

import android.content.Context;
import android.util.Log;

import com.mitenia.agilelink.framework.AMAPCore;
import com.mitenia.aylasdk.AylaDevice;
import com.mitenia.aylasdk.AylaDeviceManager;
import com.pelvelin.OEMInfo;
import com.pelvelin.http.HHApiClient;
import com.pelvelin.http.bean.IrDeviceBean;
import com.pelvelin.smarthome.fragments.IrController.cache.IrDeviceManager;
import com.huihecloud.kookong_sdk.KookongConfig;

import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class IrControllerManager {
    private static final String TAG = "IrControllerManager";

    //线程安全的IrControllerManager对象
    private static IrControllerManager ourInstance = new IrControllerManager();
    //可重复锁
    private static Lock reentantLock = new ReentrantLock();
    /**
     * Double-checked creation: the lock is taken only when the field is null, and the second check
     * stops two threads that both passed the first check from each building an instance.
     */
    public static IrControllerManager getInstance() {
        if (ourInstance == null){
            try {
                reentantLock.lock();
                if (ourInstance == null){
                    ourInstance = new IrControllerManager();
                }
            }finally {
                reentantLock.unlock();
            }
        }
        return ourInstance;
    }

    //支持显示查看通杀设备列表的设备数量
    public static final boolean isSupportNewShow = false;

    /**
     * Fills the cache for one hub. It returns before any network reply arrives, so the cache may
     * still be empty when the caller moves on.
     */
    private void acceptIrSubDevice(Context context,final String dsn) {
        // A failed SDK setup is only logged; the cache lookup and fetch still go ahead.
        if (!KookongConfig.init(context, false, dsn)) {
            //酷控初始化异常
            Log.v(TAG, "酷控初始化异常");
        }
        List<IrDeviceBean> irSubDevices = IrDeviceManager.sharedInstance().irDevicesForDsn(dsn);
        // Null means nothing is cached for this DSN. An empty cached list counts as cached and
        // triggers no request.
        if (irSubDevices == null){
            // 从网络请求所有的子设备的列表
            HHApiClient.getInstance()
                    .getAllIrDevice(dsn)
                    .subscribe(new Consumer<List<IrDeviceBean>>() {
                        @Override
                        public void accept(List<IrDeviceBean> irDeviceBeans)
                                throws Exception {
                            // Runs when the request emits, after acceptIrSubDevice has returned,
                            // so the local irSubDevices in this call stays null.
                            IrDeviceManager.sharedInstance()
                                    .mergeIrDevices(dsn,irDeviceBeans);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // A failed request is only printed and leaves the cache unchanged, so
                            // the next call for this DSN requests again.
                            throwable.printStackTrace();
                        }
                    });
        }
        // The size is logged only for a list that was already cached.
        if(irSubDevices != null)
            Log.v(TAG, "" + irSubDevices.size());
    }

    /**
     * Loads the sub-devices of each of the user's IR hubs into the cache.
     */
    public void startAcceptIrSubDevice(Context context){
        AylaDeviceManager deviceManager = AMAPCore.sharedInstance().getDeviceManager();
        // With no device manager yet there are no hubs to walk, so nothing is loaded.
        if (deviceManager == null) {
            return;
        }
        for (AylaDevice device : deviceManager.getDevices()) {
            // Only hubs whose OEM model resolves to the IR controller type get their sub-devices
            // loaded.
            if (OEMInfo.deviceTypeFromOEMMode(device.getOemModel()) == OEMInfo.HHDeviceType.IrController) {
                acceptIrSubDevice(context, device.getDsn());
            }
        }
    }
}
