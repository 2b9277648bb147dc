/*
 * Carries an integer error code along with the usual message and cause, and replaces the message
 * callers see with a localized app string chosen by that code. Every constructor ends in the
 * (message, cause) constructor, which adopts the cause's stack trace. Only the (code, message)
 * constructor sets a code other than ERROR_UNKNOWN.
 */
package com.pelvelin.http;

import com.mitenia.agilelink.AgileLinkApplication;
import com.sunvalley.sunhome.R;

public class ApiException extends Exception {

    /**
     * Starts at ERROR_UNKNOWN, so an exception built without a code maps to CND_MSG_regFailed in
     * getMessage.
     */
    private int errorCode = ERROR_UNKNOWN;

    public static final int ERROR_UNKNOWN = 400;
    public static final int ERROR_UN_AUTHORIZED = 401;
    public static final int ERROR_NOT_FOUND = 404;


    public static final int ERROR_REPEAT = 601;
    public static final int ERROR_INVALID_PARAM = 602;
    public static final int ERROR_UNSUPPORTED = 603;

    public ApiException(String msg, Throwable cause) {
        super(msg, cause);
        // Traces then show where the wrapped failure was thrown, not where it was wrapped.
        setStackTrace(cause.getStackTrace());
    }

    public ApiException() {
        this("", new Exception());
    }

    public ApiException(String message) {
        this(message, new Exception(message));
    }

    public ApiException(Throwable cause) {
        this(cause.getMessage(), cause);
    }

    public ApiException(int code, String message) {
        this(message);
        errorCode = code;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getMessage() {
        // The stored message is never returned: 404 gives the
        // an_unexpected_error_please_try_again_later text plus " - 404", while 400 and unlisted
        // codes such as 500 give CND_MSG_regFailed.
        switch (errorCode)
        {
            case ERROR_UNKNOWN:
                return AgileLinkApplication.getAppContext().getString(R.string.CND_MSG_regFailed);
            case ERROR_UN_AUTHORIZED:
            case ERROR_NOT_FOUND:
            case ERROR_REPEAT:
            case ERROR_INVALID_PARAM:
            case ERROR_UNSUPPORTED:
                return AgileLinkApplication.getAppContext().getString(R.string.an_unexpected_error_please_try_again_later) + " - " + errorCode;
            default:
                return AgileLinkApplication.getAppContext().getString(R.string.CND_MSG_regFailed);

        }
    }
}
