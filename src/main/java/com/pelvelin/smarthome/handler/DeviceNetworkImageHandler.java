/*
 * Downloads each cloud device's icon, one device at a time, and caches it at the local path
 * DeviceImageHandler derives from the device id. startLoadNetworkImage stores a callback and
 * starts a device-list fetch, and the result is filtered into mIotDeviceList.
 * fetchNextIotDeviceHandler then walks that list by index, and each Volley response or error
 * advances to the next entry. When the index passes the end, isDownloadHandling is cleared and a
 * message posted to mHandler calls the callback's downloadImageFinished. The busy flag, index,
 * current device and callback are shared instance state, so one pass runs at a time.
 */
package com.pelvelin.smarthome.handler;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.mitenia.agilelink.framework.AMAPCore;
import com.pelvelin.http.HHApiClient;
import com.pelvelin.http.bean.IotDeviceBean;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceNetworkImageHandler {

    private static DeviceNetworkImageHandler ourInstance = new DeviceNetworkImageHandler();
    private static Lock  reentantLock = new ReentrantLock();

    /**
     * Returns the shared instance built when the class loads; the locked check constructs one only
     * if the field is null.
     */
    public static DeviceNetworkImageHandler getInstance() {

        if(ourInstance == null)
        {
            try {
                reentantLock.lock();

                if(ourInstance == null)
                {
                    ourInstance = new DeviceNetworkImageHandler();
                }
            }finally {
                reentantLock.unlock();
            }
        }
        return ourInstance;
    }

    private static final String TAG = "DeviceNetwork";
    private boolean isDownloadHandling  = false;
    private boolean isFetchDeviceSuccess = false;
    private IDownLoadImage mIDownLoadImage;
    private List<IotDeviceBean> mIotDeviceList = new ArrayList<>();

    private IotDeviceBean mCurrIotDevice;
    private final int downloadImageFinished = 101;
    private final int downloadedImage = 102;
    private final int downloadFailed = 103;

    /**
     * Built with the looper of the thread that first loads the class, so downloadImageFinished
     * runs on that thread; other message codes are ignored.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what){
                case downloadImageFinished:
                    mIDownLoadImage.downloadImageFinished();
                    break;
                default:
                    break;
            }
        }
    };
    private Runnable mRunnable  = new Runnable()
    {
        @Override
        public void run() {
            startFetchDevices();
        }
    };

    /**
     * Stores the callback and starts a fetch, unless one is running.
     */
    public void startLoadNetworkImage(IDownLoadImage iDownLoadImage){
        // The callback is replaced even while a pass is running, so the running pass reports to
        // the newest caller.
        mIDownLoadImage = iDownLoadImage;
        if (!isDownloadHandling) {
            startFetchDevices();
        }
    }


    private void startFetchDevices(){
        isDownloadHandling = true;
        HHApiClient.getInstance().getAllIotDevice().subscribe(new Consumer<List<IotDeviceBean>>() {
            @Override
            public void accept(List<IotDeviceBean> iotDeviceBeans) throws Exception {
                isFetchDeviceSuccess = true;
                // Devices with an icon URL are kept for download. For a null or empty icon the
                // cached file is deleted instead, so showLocalImage falls back to its default
                // drawable.
                mIotDeviceList.clear();

                for (IotDeviceBean iotDevice : iotDeviceBeans){
                    if(iotDevice.getIcon() != null )
                    {
                        if(!iotDevice.getIcon().equals(""))
                        {
                            mIotDeviceList.add(iotDevice);
                        }
                        else
                        {
                            deleteCacheFile(iotDevice);
                        }
                    }
                    else
                    {
                        deleteCacheFile(iotDevice);
                    }
                }
                startDownloadHandle();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // On a failed fetch the busy flag is cleared so a later call can start again; the
                // callback is not invoked on this path.
                isDownloadHandling = false;
                isFetchDeviceSuccess = false;
            }
        });
    }


    private  void deleteCacheFile(IotDeviceBean iotDevice){

        DeviceImageHandler deviceImageHandler = new DeviceImageHandler(iotDevice.getDevice_id());
        // The path comes from a DeviceImageHandler keyed by device id, the same path
        // startImageDownload saves to.
        File file = new File(deviceImageHandler.getmSaveImageDir());
        if(file.exists()){
            file.delete();
        }
    }

    private void startDownloadHandle(){
        // Starts at -1 because fetchIotDevice increments before reading, so the first read is
        // index 0.
        mCurrIdx = -1;
        fetchNextIotDeviceHandler();
    }

    private void fetchNextIotDeviceHandler(){
        mCurrIotDevice = fetchIotDevice();
        // With two devices the reads are 0 and 1, then 2 >= 2 gives null and the pass ends; an
        // empty list ends the pass at once.
        if(mCurrIotDevice == null){
            isDownloadHandling = false;
            mHandler.sendEmptyMessage(downloadImageFinished);
        }else {
            startImageDownload();
        }
    }

    private int mCurrIdx = -1;

    private RequestQueue mRequestQueue;


    private IotDeviceBean fetchIotDevice(){
        mCurrIdx++;
        int count = mIotDeviceList.size();
        if(mCurrIdx >= count)
            return null;

        return mIotDeviceList.get(mCurrIdx);
    }


    private void startImageDownload(){

        String localIconUrl = mCurrIotDevice.getIcon();
        final DeviceImageHandler deviceImageHandler = new DeviceImageHandler(mCurrIotDevice.getDevice_id());
        // Volley scales the decoded bitmap to fit 100x100 with CENTER_CROP in RGB_565. Both save
        // outcomes and a download error move on to the next device, so one failure does not stop
        // the pass.
        ImageRequest imageRequest = new ImageRequest(localIconUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                if(deviceImageHandler.saveBitmap(response,deviceImageHandler.getmSaveImageDir())){
                    Log.v(TAG, "保存缓存图片成功" + response.toString());
                    fetchNextIotDeviceHandler();
                }else {
                    Log.v(TAG, "保存缓存图片失败" + response.toString());
                    fetchNextIotDeviceHandler();
                }
            }
        }, 100, 100, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Log.v(TAG, "下载缓存图片失败" + error.getMessage());
                fetchNextIotDeviceHandler();
            }
        });


        // Downloads share one Volley queue, built once from the core context.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(AMAPCore.sharedInstance().getContext());
        }
        mRequestQueue.add(imageRequest);
    }

    public interface IDownLoadImage
    {
        void downloadImageFinished();

        void downloadedImage(String networkPath);

        void downloadFailed();
    }


}
