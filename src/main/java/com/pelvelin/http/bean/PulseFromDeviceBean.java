/*
 * Holds an fid and a pulse string and declares no accessors.
 */
package com.pelvelin.http.bean;

public class PulseFromDeviceBean {
    private int fid;
    private String pulse;
}
