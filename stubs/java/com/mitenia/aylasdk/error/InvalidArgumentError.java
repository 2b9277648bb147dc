// Stands in for the device-cloud SDK: error types of the in-memory cloud.
package com.mitenia.aylasdk.error;

/** A call was given an argument the cloud refuses. */
public class InvalidArgumentError extends AylaError {
    public InvalidArgumentError(String message) {
        super(ErrorType.InvalidArgument, message);
    }
}
