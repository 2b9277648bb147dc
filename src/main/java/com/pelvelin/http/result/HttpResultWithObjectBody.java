package com.pelvelin.http.result;

/**
 * Envelope whose "body" is a single object.
 */
public class HttpResultWithObjectBody<T> extends HttpResultBase {
    private T body;

    public T getBody() {
        return body;
    }
}
