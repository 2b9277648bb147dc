// Stands in for the device-cloud SDK: error types of the in-memory cloud.
package com.mitenia.aylasdk.error;

/** Sign-in refused (bad credentials) or no signed-in session. */
public class AuthError extends AylaError {
    public AuthError(String detailMessage) {
        super(ErrorType.AuthError, detailMessage);
    }

    public String getDetailMessage() {
        return getMessage();
    }
}
