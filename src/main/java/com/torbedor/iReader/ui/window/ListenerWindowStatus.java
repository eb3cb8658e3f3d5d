package com.torbedor.iReader.ui.window;

/**
 * Told by WindowControl after a window has been shown or removed.
 */
public interface ListenerWindowStatus {

    void onOpened(int id);

    void onClosed(int id);
}
