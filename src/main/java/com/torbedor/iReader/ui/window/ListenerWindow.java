package com.torbedor.iReader.ui.window;

/**
 * Told by a window when it opens and when it has closed (after its close animation).
 */
public interface ListenerWindow {

    void onOpen(int id, AbsWindow window);

    void onClose(int id, AbsWindow window);
}
