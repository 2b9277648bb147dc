/*
 * Gives one shared downloader that saves guide pictures under the Google voice guide path from
 * OEMInfo, while the work itself comes from DownloadImage.
 */
package com.pelvelin.smarthome.guideview.downloadimage;

import com.pelvelin.OEMInfo;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DownLoadGoogleImage extends DownloadImage {
    private static DownLoadGoogleImage ourInstance = new DownLoadGoogleImage();
    private static Lock reentantLock = new ReentrantLock();

    /**
     * 采用双重检验锁实现单例模式。
     */
    public static DownLoadGoogleImage getInstance(){
        // The field is filled when the class loads, so the locked branch runs only if it is null.
        if(DownLoadGoogleImage.ourInstance == null){
            try{
                reentantLock.lock();//获得lock同步锁
                if(DownLoadGoogleImage.ourInstance == null){
                    DownLoadGoogleImage.ourInstance = new DownLoadGoogleImage();
                }
            }finally {
                reentantLock.unlock();//释放锁
            }
        }
        return DownLoadGoogleImage.ourInstance;
    }

    /**
     * 设置图片保存的路径
     */
    private DownLoadGoogleImage() {
        // Chooses the folder that saveFile writes into.
        mSavePath = OEMInfo.getVoiceGuideGoogleImagePath();
    }
}
