package com.torbedor.iReader.theme.listener;

/**
 * Told when the theme (day/night or skin) changes, so it can reload its colours and drawables.
 */
public interface OnThemeChangedListener {

    void onThemeChanged(boolean isNightModeChange);
}
