/*
 * Event carrying an action code in what, one of the three ACTION_ constants, plus an optional
 * payload in obj.
 */
package com.pelvelin.smarthome.fragments.IrController.cache;

public class MessageEvent {
    public static final int ACTION_CHANNEL_CHANGED = 0;
    public static final int ACTION_BUTTON_CHANGED = 1;
    public static final int ACTION_IR_DEVICE_ADDED = 2;
    public final int what;

    public Object obj;

    public MessageEvent(int what) {
        this.what = what;
    }
}
