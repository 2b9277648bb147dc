/*
 * Class with no fields or methods.
 */
package com.pelvelin.smarthome.fragments.IrController.ui;

public class CityDialog {
}
