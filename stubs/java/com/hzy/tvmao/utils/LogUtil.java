// Stands in for the IR code database SDK's log helper.
package com.hzy.tvmao.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "IrCodeSdk";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
