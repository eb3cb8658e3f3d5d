/*
 * A plain View whose background color is picked from day or night mode.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.plugin.PluginRely;

/**
 * Hairline between the reader menu's rows, following day / night mode.
 */
public class ReadMenuDivider2 extends View {

    private static final int DAY_COLOR = 0x1A000000;
    private static final int NIGHT_COLOR = 0x1AFFFFFF;

    public ReadMenuDivider2(Context context) {
        this(context, null);
    }

    public ReadMenuDivider2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The color is chosen once here; after a mode switch refreshTheme must be called again, or
        // the old color stays.
        refreshTheme();
    }

    public void refreshTheme() {
        // Uses NIGHT_COLOR when PluginRely.getEnableNight() returns true and DAY_COLOR otherwise;
        // the two differ only in their RGB.
        setBackgroundColor(PluginRely.getEnableNight() ? NIGHT_COLOR : DAY_COLOR);
    }
}
