/*
 * Gives one shared downloader that saves guide pictures under the Alexa voice guide path from
 * OEMInfo, while all download and save work comes from DownloadImage.
 */
package com.pelvelin.smarthome.guideview.downloadimage;

import com.pelvelin.OEMInfo;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Alexa的向导引导图片下载
 * 此处为单例设计模式
 */
public class DownLoadAlexaImage extends DownloadImage {
    private static DownLoadAlexaImage ourInstance = new DownLoadAlexaImage();
    private static Lock reentantLock = new ReentrantLock();

    /**
     * 采用双重检验锁实现单例模式。
     */
    public static DownLoadAlexaImage getInstance(){
        // The instance is built when the class loads, so this usually goes straight to the return;
        // the lock only guards creation when the field is null.
        if(DownLoadAlexaImage.ourInstance == null){
            try{
                reentantLock.lock();//获得lock同步锁
                if(DownLoadAlexaImage.ourInstance == null){
                    DownLoadAlexaImage.ourInstance = new DownLoadAlexaImage();
                }
            }finally {
                reentantLock.unlock();//释放锁
            }
        }
        return DownLoadAlexaImage.ourInstance;
    }

    /**
     * 设置图片保存的路径
     */
    private DownLoadAlexaImage() {
        // Sets the folder that the inherited saveFile writes into.
        mSavePath = OEMInfo.getVoiceGuideAlexaImagePath();
    }
}
