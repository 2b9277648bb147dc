/*
 * Static wrappers over android.util.Log that tag every message with the one shared TAG and skip
 * logging when logEnable is false.
 */
package com.pelvelin.smarthome.fragments.IrController;

import android.util.Log;

/**
 * 控制log日志是否显示
 */
public class LogUtil {
    public static final String TAG = "zgl";
    /**
     * A compile-time constant, so setting it false turns every wrapper into a no-op.
     */
    public final static boolean logEnable = true;

    /**
     * log.d
     */
    public static void d(String msg) {
        if (logEnable)
            Log.d(TAG, msg);
    }

    /**
     * log.i
     */
    public static void i(String msg) {
        if (logEnable)
            Log.i(TAG, msg);
    }

    /**
     * log.e
     */
    public static void e(String msg) {
        if (logEnable)
            Log.e(TAG, msg);
    }

    /**
     * log.v
     */
    public static void v(String msg) {
        if (logEnable)
            Log.v(TAG, msg);
    }

}
