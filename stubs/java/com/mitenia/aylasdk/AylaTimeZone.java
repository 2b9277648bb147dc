// Stands in for the device-cloud SDK: a device's time zone as the cloud reports it.
package com.mitenia.aylasdk;

public class AylaTimeZone {
    /** Time zone id, e.g. "America/Los_Angeles". */
    public String tzId;
}
