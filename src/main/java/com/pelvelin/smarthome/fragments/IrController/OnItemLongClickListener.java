/*
 * Callback that receives a long-pressed list item together with its adapter position.
 */
package com.pelvelin.smarthome.fragments.IrController;

public interface OnItemLongClickListener<T> {
    void onItemLongClick(T item, int position);
}
