// Stands in for the device-cloud SDK: the request type of the in-memory cloud (the cloud answers in process).
package com.mitenia.aylasdk;

/** Holds the result type of calls that return nothing. */
public class AylaAPIRequest {
    /** Result of a call that only succeeds or fails. */
    public static class EmptyResponse {
    }
}
