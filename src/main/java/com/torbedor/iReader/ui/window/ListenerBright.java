package com.torbedor.iReader.ui.window;

/**
 * Brightness panel callbacks. Brightness values are slider values (0..100).
 */
public interface ListenerBright {

    void onSeekBright(float bright);

    void onChangeBright(float bright);

    void onSwitchNight(boolean night);

    void onSwitchSys(boolean system);

    void onSwitchProtectEyes(boolean enable);
}
