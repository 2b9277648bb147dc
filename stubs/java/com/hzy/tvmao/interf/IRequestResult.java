// Stands in for the IR code database SDK's callback of one request; called on the main thread.
package com.hzy.tvmao.interf;

public interface IRequestResult<T> {

    void onSuccess(String msg, T data);

    /** errno -2: request count limit reached, -3: IR data limit reached; otherwise see errMsg. */
    void onFail(Integer errno, String errMsg);
}
