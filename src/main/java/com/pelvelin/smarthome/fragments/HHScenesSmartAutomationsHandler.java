/*
 * Keeps a Context given to a private constructor; the class declares nothing else.
 */
package com.pelvelin.smarthome.fragments;

import android.content.Context;

public class HHScenesSmartAutomationsHandler {
    private Context mContext;

    private HHScenesSmartAutomationsHandler(Context context) {
        this.mContext = context;
    }
}
