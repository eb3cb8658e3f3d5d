/*
 * Callbacks from the font panel: a chosen font size, and a request to load fonts.
 */
package com.torbedor.iReader.ui.window;

/**
 * Font panel callbacks.
 */
public interface ListenerFont {

    void onChangeFontSize(int fontSize);

    void tryLoadFont();
}
