// Stands in for the device-cloud SDK: error types of the in-memory cloud.
package com.mitenia.aylasdk.error;

/** The cloud or the device could not be reached. */
public class NetworkError extends AylaError {
    public NetworkError(String message) {
        super(ErrorType.NetworkError, message);
    }
}
