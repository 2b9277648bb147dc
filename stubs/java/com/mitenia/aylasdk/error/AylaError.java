// Stands in for the device-cloud SDK: error types of the in-memory cloud.
package com.mitenia.aylasdk.error;

/** Base of every failure the cloud reports to an ErrorListener. */
public class AylaError extends Exception {
    public enum ErrorType {
        ServerError, NetworkError, AuthError, InvalidArgument, Precondition, Timeout
    }

    private final ErrorType _errorType;

    public AylaError(ErrorType errorType, String message) {
        super(message);
        _errorType = errorType;
    }

    public ErrorType getErrorType() {
        return _errorType;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " (" + _errorType + "): " + getMessage();
    }
}
