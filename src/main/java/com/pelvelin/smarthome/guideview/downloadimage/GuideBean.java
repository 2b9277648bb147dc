/*
 * Plain holder for one guide image: a description, a download path and an index, each read and
 * written only through its own getter and setter.
 */
package com.pelvelin.smarthome.guideview.downloadimage;

/**
 * 语音向导下载图片属性
 */
public class GuideBean {
    /** 图片的描述 */
    private String mGBName;
    /** Image图片的路径地址 */
    private String mGBDownloadPath;
    /** 图片的序号 */
    private int mGBInx;
    public String getGBDownloadPath() {
        return mGBDownloadPath;
    }

    public void setGBDownloadPath(String mGBDownloadPath) {
        this.mGBDownloadPath = mGBDownloadPath;
    }

    public String getGBName() {
        return mGBName;
    }

    public void setGBName(String mGBName) {
        this.mGBName = mGBName;
    }

    public int getGBInx() {
        return mGBInx;
    }

    public void setGBInx(int mGBInx) {
        this.mGBInx = mGBInx;
    }
}
