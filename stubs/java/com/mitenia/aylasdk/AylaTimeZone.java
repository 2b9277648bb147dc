// Stands in for the device-cloud SDK: a device's time zone as the cloud reports it.
package com.mitenia.aylasdk;

public class AylaTimeZone {
    /** Time zone id, e.g. "America/Los_Angeles". */
    public String tzId;
    /** Current offset from UTC, e.g. "-07:00". */
    public String utcOffset;
    /** True when the zone observes daylight saving time. */
    public boolean dst;
    /** True when daylight saving time is in effect now. */
    public boolean dstActive;
}
