package com.pelvelin.http.result;

/**
 * Envelope of every backend answer: {"status": code, "msg": text}. HHApiClient treats 200, 201 and
 * 204 as success; any other status becomes an ApiException with that code.
 */
public class HttpResultBase {
    private int status;
    private String msg;

    public int getStatusCode() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
