package com.torbedor.iReader.ui.window;

/**
 * The eye protection switch was tapped.
 */
public interface ListenerEye {

    void onProtectEyes();
}
