package com.torbedor.iReader.read.util;

import com.torbedor.iReader.read.Config.Config_Read_Theme;
import com.torbedor.iReader.read.Config.ThemeConstants;

/**
 * Background colours of the reading themes, for views drawn over or beside the page.
 */
public class ReadThemeUtil {

    /** Page background of the night theme. */
    private static final int NIGHT_BG_COLOR = 0xFF1A1A1A;
    /** Used for image backgrounds, whose colour is not known here. */
    private static final int IMAGE_BG_COLOR = 0xFFF2E8D5;

    /**
     * Colour for a theme key: "night", the theme's background image path, or its colour as hex
     * without "#" (e.g. "fff5f0e6").
     */
    public static int getBgColor(String key) {
        if (key == null || "night".equals(key)) {
            return NIGHT_BG_COLOR;
        }
        try {
            return (int) Long.parseLong(key, 16) | 0xFF000000;
        } catch (NumberFormatException e) {
            return IMAGE_BG_COLOR;
        }
    }

    /**
     * Background colour of the named theme as "#RRGGBB", e.g. "#F5F0E6".
     */
    public static String getBackgroundColor(String theme) {
        int color;
        if (theme == null || theme.startsWith("theme_bg_yejian")) {
            color = NIGHT_BG_COLOR;
        } else {
            Config_Read_Theme readTheme = Config_Read_Theme.loadTheme(theme);
            color = readTheme == null ? Config_Read_Theme.loadTheme(ThemeConstants.DEFAULT_THEME).bgColor : readTheme.bgColor;
        }
        return String.format("#%06X", color & 0xFFFFFF);
    }
}
