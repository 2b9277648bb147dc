// Stands in for the device-cloud SDK: error types of the in-memory cloud.
package com.mitenia.aylasdk.error;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** The cloud answered with an HTTP-style error code and a response body. */
public class ServerError extends AylaError {
    private final int _responseCode;
    private final byte[] _responseData;

    public ServerError(int responseCode, String body) {
        super(ErrorType.ServerError, "Response code " + responseCode + ": " + body);
        _responseCode = responseCode;
        _responseData = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        initCause(new IOException("HTTP " + responseCode + " " + body));
    }

    public int getServerResponseCode() {
        return _responseCode;
    }

    public byte[] getServerResponseData() {
        return _responseData;
    }
}
