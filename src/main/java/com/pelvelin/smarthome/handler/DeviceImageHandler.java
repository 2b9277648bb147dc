/*
 * Maps a device DSN to two local image file paths under the OEM image directory, writes bitmaps to
 * such a path as PNG, and shows a cached image in an ImageView or a default drawable when the file
 * is absent. The constructor sets the base path first so setImageInfo can build both paths from
 * it. Callers then pass getmSaveImageDir() to saveBitmap or use the show methods, which read that
 * same path.
 */
package com.pelvelin.smarthome.handler;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.mitenia.agilelink.AppParameters;
import com.pelvelin.OEMInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DeviceImageHandler
{


    public final static String suffix = ".png";


    private static  final String IMAGE_DIR = "icon/device/";
    /**
     * Remote base for device icons: the configured cloud image URL followed by icon/device/.
     */
    public static  final String IMAGE_CLOUD_PATH =  AppParameters.IMAGE_CLOUD_URL + IMAGE_DIR;

    protected String mSaveImageDir2 = "";
    protected String mSaveImageDir = "";
    protected String mDeviceDSN;
    protected String mSaveImagePath;
    protected String mImageName;
    protected String mImageName2;

    public static final boolean isLoadNetImage  =  false;

    public DeviceImageHandler(String dsn){
        mDeviceDSN = dsn;
        mSaveImagePath =  OEMInfo.getDeviceImagePath();
        // Must run after mSaveImagePath is set, because both paths are built by appending to it.
        setImageInfo(dsn);
    }

    protected void  setImageInfo(String mIname){
        mImageName = mIname;
        mImageName2= mImageName + "_close";

        // Both paths are plain concatenations: for base path P and name N they become P+N and
        // P+N_close.
        mSaveImageDir = mSaveImagePath + mImageName;
        mSaveImageDir2 = mSaveImagePath + mImageName2;
    }


    public boolean saveBitmap(Bitmap bmp, String filename) {
        try{
            File file = new File(filename);
            if (!file.exists()) {
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                file.createNewFile();
            }
            else
            {
                // An existing file is removed and recreated before writing; in either branch
                // missing parent directories are created first.
                file.delete();
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                file.createNewFile();
            }
            FileOutputStream fOut = new FileOutputStream(file);
             // PNG is lossless, so quality 100 does not reduce detail. The method returns true
             // once the stream is flushed and closed; an IOException from creating, writing or
             // closing gives false.
             bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    public String getmSaveImageDir()
    {
        return mSaveImageDir;
    }

    public String getmSaveImageDir2()
    {
        return mSaveImageDir2;
    }

    public void showLocalImage(ImageView v, Drawable defImage)
    {
        String imgDir =  getmSaveImageDir() ;
        File file = new File(imgDir);

        // Decodes the whole file at its stored size; when the path does not exist, defImage is
        // shown instead.
        if(file.exists())
        {
            Bitmap bitmap = BitmapFactory.decodeFile(imgDir);
            v.setImageBitmap(bitmap);
        }
        else
        {
            v.setImageDrawable(defImage);
        }
    }

    public void showImage(ImageView v, Drawable defImage)
    {
        String imgDir =  getmSaveImageDir() ;
        File file = new File(imgDir);

        if(file.exists())
        {
            Bitmap bitmap = BitmapFactory.decodeFile(imgDir);
            v.setImageBitmap(bitmap);
        }
        else
        {
            v.setImageDrawable(defImage);
        }
    }

}
