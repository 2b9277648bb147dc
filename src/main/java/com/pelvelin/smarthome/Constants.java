/*
 * App-wide string constants, plus mutable static flags that other classes set and read to share
 * simple state.
 */
package com.pelvelin.smarthome;

/**
 * Constants
 */
public class Constants {
    public static final String IMAGE_CLOSE = "_close";
    public static boolean isNotCanExit = false;
    public static boolean isAddDeviceGoIR = false;
    public static boolean isNotNeedShowDialog = false;
    public static final String WECHAT_APP_ID = "WECHAT_APP_ID_PLACEHOLDER";
}
