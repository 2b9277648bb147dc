/*
 * Downloads a list of image URLs one at a time on a background thread and decodes each one as a
 * bitmap. Each bitmap is written as a PNG into mSavePath, which the subclasses set. After each
 * attempt, whether it worked or not, it sends the caller's Handler a Message whose obj is that
 * image's index. Context and Handler are held weakly, so once either is gone, the error toast or
 * the message is skipped. Download and save errors are caught per image, so one failure does not
 * stop the remaining files.
 */
package com.pelvelin.smarthome.guideview.downloadimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载向导图片并保存到本地
 */
public class DownloadImage {

    public static final String TAG = "DownloadImage";
    /**
     * fileName is appended to this directly, so the path must already end with a separator.
     */
    protected String mSavePath = "";

    /** 需要存储图片的路径名称 */
    protected String []mFilePaths;
    /** 创建Context弱引用 */
    protected WeakReference<Context> mWeakRefContext;
    /** 创建Handler弱引用 */
    protected WeakReference<Handler> mWeakRefMSGHandler;

    /**
     * 提供其他类进行线程方式启动
     * @param context
     * @param filePaths
     * @param handler
     */
    public void startDownloadImage(Context context, String [] filePaths, Handler handler){
        // These fields are read by saveFileRunnable on the new thread, and each call starts
        // another thread over the same fields.
        mWeakRefContext = new WeakReference<Context>(context);
        mFilePaths = filePaths;
        mWeakRefMSGHandler = new WeakReference<Handler>(handler);
        new Thread(saveFileRunnable).start();//启动线程
    }

    /**
     * 线程执行体，存储图片
     */
    private Runnable saveFileRunnable = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < mFilePaths.length; i++) {
                String filePath = mFilePaths[i];
                // Keeps the text after the last slash, so a path ending in /img/step1.png saves as
                // step1.png; a path with no slash keeps its whole text.
                String fileName = filePath.substring(filePath.lastIndexOf("/")+1, filePath.length());
                downloadImageHandler(filePath, i, fileName);//本地存储示意图
                // Sent even when the download or save failed, so the receiver must not assume the
                // file exists.
                updateUIHandler(i);//向主线程发送信息，更新UI
            }
        }
    };

    /**
     * 主线程的handler的消息信号
     * 向主线程发送handler，通知显示图片
     * @param i
     */
    private void updateUIHandler(int i) {
        try {
            Message message = new Message();
            // The index is boxed as an Integer in obj; what stays 0.
            message.obj = i;
            if(mWeakRefMSGHandler.get() != null){
                mWeakRefMSGHandler.get().sendMessage(message);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 先执行下载图片操作，下载好后，在保存在本地
     */
    private void downloadImageHandler(String filePath, int resID, String fileName){
        try {
            Bitmap bitmap = null;
            //取得图片路径
            String path = filePath;

            //获取图片数据
            byte[] data = getImage(path);
            // Data is null for a non-200 success response. The toast is posted to the main looper
            // because this runs on a worker thread. The bitmap then stays null, so saveFile throws
            // and the failure is logged.
            if (data != null) {
                //获取图片
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            } else {
                final Context context = mWeakRefContext.get();
                if (context != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "Image error!", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

            //保存图片到本地
            saveFile(bitmap, fileName);
            Log.v(TAG, "图片保存成功！");
        } catch (IOException e) {
            Log.v(TAG, "图片保存失败！");
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 方法描述：getImage方法
     * @param path 图片路径
     */
    private byte[] getImage(String path) throws Exception{
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Waits at most 5000 ms to connect; no read timeout is set.
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        InputStream inStream = null;
        try {
            // HttpURLConnection throws here for error statuses such as 404, so those surface as
            // exceptions rather than a null result.
            inStream = conn.getInputStream();

            if (conn.getResponseCode() == 200) {
                return readStream(inStream);
            }
        } finally {
            if (inStream != null) {
                inStream.close();
            }
            conn.disconnect();
        }

        return null;
    }

    /**
     * 方法描述：readStream方法
     * 把二进制数据为bos数组ByteArr
     * @param inStream
     * @return
     * @throws Exception
     */
    private byte[] readStream(InputStream inStream) throws Exception{
        ByteArrayOutputStream bops = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];

        int len = 0;
        // Copies 1024-byte chunks until read returns -1 at end of stream.
        while ((len = inStream.read(buffer)) != -1) {
            bops.write(buffer, 0, len);
        }

        bops.close();
        inStream.close();
        return bops.toByteArray();
    }

    /**
     * 方法描述：saveFile方法
     * @param bitmap
     * @param fileName
     * @throws IOException
     */
    public void saveFile(Bitmap bitmap, String fileName) throws IOException {
        // The folder is created before the null check, so it exists even when nothing is saved.
        File cacheDir = new File(mSavePath);
        if(!cacheDir.exists()){
            cacheDir.mkdirs();
        }
        if (bitmap == null) {
            throw new IOException("bitmap is null");
        }
        File myCaptureFile = new File(mSavePath + fileName);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        boolean saved = false;
        try {
            // PNG is lossless, so the quality value 80 is ignored. If compress returns false, the
            // finally block deletes the partly written file.
            saved = bitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);
            bos.flush();
        } finally {
            bos.close();
            if (!saved) {
                myCaptureFile.delete();
            }
        }
    }

}
