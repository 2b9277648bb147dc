package com.pelvelin.smarthome.util;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the system status bar to match the screen shown.
 */
public class StatusBarUtils {

    /** colorId is a color resource id. Below API 21 the bar keeps its colour. */
    public static void setWindowStatusBarColor(Activity activity, int colorId) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(activity.getResources().getColor(colorId));
    }
}
