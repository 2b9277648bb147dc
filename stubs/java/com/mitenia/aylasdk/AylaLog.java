// Stands in for the device-cloud SDK: its logger, written to the platform log.
package com.mitenia.aylasdk;

import android.util.Log;

public class AylaLog {
    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
