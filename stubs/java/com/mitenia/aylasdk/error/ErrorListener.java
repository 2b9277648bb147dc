// Stands in for the device-cloud SDK: error types of the in-memory cloud.
package com.mitenia.aylasdk.error;

/** Failure callback of every cloud call (delivered on the main thread). */
public interface ErrorListener {
    void onErrorResponse(AylaError error);
}
