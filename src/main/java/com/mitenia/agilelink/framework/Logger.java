package com.mitenia.agilelink.framework;

import android.util.Log;

/**
 * Log helper. The message is a format string; the arguments fill its %s (or other) fields.
 */
public class Logger {
    public static void logInfo(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void logDebug(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    private static String format(String format, Object... args) {
        if (args == null || args.length == 0) {
            return format;
        }
        return String.format(format, args);
    }
}
