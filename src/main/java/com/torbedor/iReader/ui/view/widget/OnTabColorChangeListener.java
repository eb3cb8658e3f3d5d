/*
 * Callback that passes a pair of tab colors, one for unselected tabs and one for the selected tab.
 */
package com.torbedor.iReader.ui.view.widget;

public interface OnTabColorChangeListener {

    void onTabColorChange(int unselectedColor, int selectedColor);
}
