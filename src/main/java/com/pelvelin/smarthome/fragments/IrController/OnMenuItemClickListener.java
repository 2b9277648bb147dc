/*
 * Callback for a menu item chosen on a list entry, giving the menu item, the entry and its
 * position.
 */
package com.pelvelin.smarthome.fragments.IrController;

import android.view.MenuItem;

public interface OnMenuItemClickListener<T> {
    void onMenuItemClick(MenuItem menuItem, T device, int position);
}
