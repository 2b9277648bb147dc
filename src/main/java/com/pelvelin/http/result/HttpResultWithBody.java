package com.pelvelin.http.result;

import java.util.List;

/**
 * Envelope whose "body" is a list of items.
 */
public class HttpResultWithBody<T> extends HttpResultBase {
    private List<T> body;

    public List<T> getBody() {
        return body;
    }
}
