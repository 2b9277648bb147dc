package com.mitenia.agilelink;

import android.content.Context;

import com.mitenia.aylasdk.error.AuthError;
import com.mitenia.aylasdk.error.AylaError;
import com.mitenia.aylasdk.error.NetworkError;

/**
 * Text to show the user for a failed cloud call.
 */
public class ErrorUtils {
    /**
     * @return the default message, preceded by what went wrong when the error tells: the service
     * could not be reached, the sign-in is no longer valid, or the cloud's own message
     */
    public static String getUserMessage(Context context, AylaError error, int defaultMessageId) {
        String defaultMessage = context.getString(defaultMessageId);
        if (error == null) {
            return defaultMessage;
        }
        if (error instanceof NetworkError) {
            return context.getString(R.string.fw_error_network) + " " + defaultMessage;
        }
        if (error instanceof AuthError) {
            return context.getString(R.string.fw_error_auth) + " " + defaultMessage;
        }
        String detail = error.getMessage();
        if (detail == null || detail.isEmpty()) {
            return defaultMessage;
        }
        return defaultMessage + " (" + detail + ")";
    }
}
