// Stands in for the wheel picker library's item interface: an entry a picker wheel can show.
package com.contrarywind.interfaces;

public interface IPickerViewData {

    /** The text the wheel shows for this entry. */
    String getPickerViewText();
}
