package com.torbedor.iReader.ui.window;

/**
 * A button of a menu bar window was tapped.
 *
 * @param windowId the id the bar is shown under
 * @param menuId   the button
 * @param parentsId the group (0 when none)
 * @param arg      extra value of the button (e.g. its x position)
 */
public interface ListenerMenuBar {

    void onMenuBar(int windowId, int menuId, int parentsId, int arg);
}
