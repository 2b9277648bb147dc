/*
 * Writes log text to files under OEMInfo.getLogPath(), in one folder per day, with file names
 * based on the time the manager was created. Module messages must pass a bit-mask check against
 * LOG_SWITCH. They then go to logcat and are appended to the main file on a dedicated background
 * thread. Raw messages skip the check, go to logcat, and are appended to a separate Error file on
 * the calling thread. getInstance creates one shared instance on first use, and that instance owns
 * the thread and sets the name stamp.
 */
package com.pelvelin.smarthome.logmanage;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.format.DateFormat;
import android.util.Log;

import com.pelvelin.OEMInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class HHLogManager {
    /**
     * Bit mask of enabled modules, with the low 24 bits set by default. It is public and mutable,
     * and 0 turns every module message off.
     */
    public static int LOG_SWITCH = 0xffffff;
    private final static int MODE_ALL = 0xffffff;
    private final static int MODE_CLOSE = 0x000000;
    public final static int MODE_REGISTERDVICE = 0x000002;
    public final static int MODE_GET_OTGDATA = 0x000200;
    public final static int MODE_SCENE = 0x000004;
    public final static int MODE_DEVICEDETAIL = 0x000008;
    public final static int MODE_CONFIGDEVICE = 0x000010;
    public final static int MODE_BACKUP_OR_RESTORY = 0x000020;
    public final static int MODE_SEARCH = 0x000080;
    public final static int MODE_COMMUNIT = 0x000040;
    public final static int MODE_SHOWTHUMB = 0x000100;
    public final static int MODE_NFC = 0x000400;
    public final static int MODE_QRCODE = 0x000800;
    public final static int MODE_GET_DATA = 0x001000;
    /**
     * Sets three bits, so it passes the check when any one of them is enabled. For example, it
     * passes when LOG_SWITCH is only MODE_REGISTERDVICE, since 0x1003 & 0x2 is 2.
     */
    public final static int  MODE_APPSTALL = 0x001003;


    static HHLogManager logManager;
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * HH_mm_ss stamp taken at construction and used as the base of both file names. It is static,
     * so constructing another instance overwrites it.
     */
    private static String logname = "";


    /**
     * Starts a looper thread named writelog. Every main-file write is posted to it, so those
     * writes run one at a time, in posting order.
     */
    public HHLogManager() {
        handlerThread = new HandlerThread("writelog");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat format = new SimpleDateFormat("HH_mm_ss");
        String dateto = format.format(date).toString();
        logname = dateto;

    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static HHLogManager getInstance() {
        if (logManager == null) {
            logManager = new HHLogManager();
        }
        return logManager;
    }

    /**
     * Acts only when isSave is true. It turns the mask fully back on if it was 0, then creates the
     * given folder. The file writers build their paths from OEMInfo.getLogPath(), not from this
     * path.
     */
    public static void initLogInfo(boolean isSave, String absolutepath) {
        if (isSave) {
            if (LOG_SWITCH == 0) {
                LOG_SWITCH = 0xffffff;
            }
            createFolderInSdcard(absolutepath);
        }
    }

    /**
     * Returns true only when it actually created the folder. It returns false when logging is off,
     * storage is not mounted, the folder already exists, or mkdirs fails.
     */
    private static boolean createFolderInSdcard(String path) {
        if (HHLogManager.LOG_SWITCH == HHLogManager.MODE_CLOSE) {
            return false;
        }
        String sdcardState = Environment.getExternalStorageState();
        if (!sdcardState.equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }
        File folder = new File(path);
        boolean processFlag = false;
        if (!folder.exists()) {
            processFlag = folder.mkdirs();
        }
        return processFlag;
    }

    /**
     * Reports the line of the first stack frame whose class is exactly obj's runtime class. If
     * none matches, the class stays empty and the line is 0. obj must be non-null.
     */
    public void Log(Object obj, int model, String msg) {
        if (!checkPermit(model)) {
            return;
        }

        StackTraceElement[] elements = Thread.currentThread().getStackTrace();


        int lineNumer = 0;
        String className = "";

        for (StackTraceElement element : elements) {
            if (element.getClassName().equals(obj.getClass().getName())) {
                className = element.getClassName();
                lineNumer = element.getLineNumber();
                break;
            }
        }

        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
        String dateto = format.format(date).toString();

        // The same text goes to logcat and to the file queue: timestamp and class plus line, a
        // newline, then the message.
        Log.d("Storage", "[" + dateto + "]*[ " +
                className + " + " + lineNumer + "]\n*[" + msg + "]");


        writeMsg("[" + dateto + "]*[ " +
                className + " + " + lineNumer + "]\n*[" + msg + "]");
    }

    @SuppressLint("SimpleDateFormat")
    public void Log(String msg) {
        Log.d("WiFiDiskVendor", msg);

        writeError(msg);
    }


    /**
     * For example, model 0x000004 with LOG_SWITCH 0xffffff gives 4 and passes. With LOG_SWITCH 0,
     * no model passes.
     */
    private boolean checkPermit(int model) {
        return ((model & LOG_SWITCH) != 0);
    }

    private void writeMsg(String msg) {
        handler.post(new WriteRunnable(msg));
    }

    /**
     * Unlike writeMsg, this runs on the caller's thread and opens, appends to and closes the Error
     * file on every call.
     */
    private void writeError(String msg) {
        RandomAccessFile raf = makeErrorFile();

        if (raf != null) {
            try {
                // Seeking to the current length makes each write an append, because rw mode opens
                // at offset 0 without truncating.
                long offset = raf.length();
                raf.seek(offset);
                // Encodes in GBK and adds a blank line after each entry. An unsupported encoding
                // surfaces as an IOException and is caught below.
                byte[] bytes = (msg + "\n\n").getBytes("gbk");
                raf.write(bytes);
                raf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    private RandomAccessFile makeRandomFile() {
        String sdcardState = Environment.getExternalStorageState();
        if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {

            File folder = new File(OEMInfo.getLogPath());
            if (!folder.exists()) {
                folder.mkdir();
            }

            Date date = Calendar.getInstance().getTime();
            DateFormat dateFormat = new DateFormat();
            String dateto = dateFormat.format("yyyy-MM-dd", date).toString();

            File folder_path = new File(folder.getPath() + File.separator + dateto);
            if (!folder_path.exists()) {
                folder_path.mkdir();
            }


            String filename = logname + ".txt";


            String path = folder_path.getPath() + File.separator
                    + filename;

            File file = new File(path);

            try {
                RandomAccessFile raf = new RandomAccessFile(file, "rw");
                return raf;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same layout as makeRandomFile, except the file name ends in Error.txt.
     */
    private RandomAccessFile makeErrorFile() {
        String sdcardState = Environment.getExternalStorageState();
        if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {

            File folder = new File(OEMInfo.getLogPath());
            if (!folder.exists()) {
                folder.mkdir();
            }

            Date date = Calendar.getInstance().getTime();
            String dateto = DateFormat.format("yyyy-MM-dd", date).toString();

            File folder_path = new File(folder.getPath() + File.separator + dateto);
            if (!folder_path.exists()) {
                folder_path.mkdir();
            }

            String filename = logname + "Error" + ".txt";


            String path = folder_path.getPath() + File.separator
                    + filename;

            File file = new File(path);

            try {
                RandomAccessFile raf = new RandomAccessFile(file, "rw");
                return raf;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Inner class bound to the manager instance. Each one appends a single message when the
     * writelog thread runs it.
     */
    class WriteRunnable implements Runnable {
        private String msg;

        public WriteRunnable(String msg) {
            this.msg = msg;
        }

        @Override
        public void run() {
            RandomAccessFile raf = makeRandomFile();

            if (raf != null) {
                try {
                    long offset = raf.length();
                    raf.seek(offset);
                    byte[] bytes = (msg + "\n\n").getBytes("gbk");
                    raf.write(bytes);
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
