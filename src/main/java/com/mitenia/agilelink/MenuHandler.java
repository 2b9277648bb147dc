package com.mitenia.agilelink;

import com.pelvelin.smarthome.fragments.HHAddDeviceSDTFragment;

/**
 * Actions of the app's menus and menu-like buttons.
 */
public class MenuHandler {

    /** Handles the menu items every screen shares; false for any other item. */
    public static boolean handleMenuId(int itemId) {
        if (itemId == android.R.id.home) {
            MainActivity.getInstance().onBackPressed();
            return true;
        }
        return false;
    }

    /** Starts adding a new gateway (or any other device): the device type chooser. */
    public static void handleGatewayWelcome() {
        MainActivity.getInstance().pushFragment(HHAddDeviceSDTFragment.newInstance());
    }
}
