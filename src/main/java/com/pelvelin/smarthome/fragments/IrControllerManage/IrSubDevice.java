/*
 * Holds only a private parent DSN string, empty by default.
 */
package com.pelvelin.smarthome.fragments.IrControllerManage;

public class IrSubDevice {
    private String mISDParentDSN = "";
}
