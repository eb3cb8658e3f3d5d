package com.torbedor.iReader.read.Config;

/**
 * One entry of the theme or style lists in the reading menu. The view of the entry carries it as
 * its tag.
 */
public class ReadThemeItem {
    /**
     * Name of the theme's preference file, e.g. "theme_pager".
     */
    public String themeId;
    /**
     * Display name, possibly a resource reference such as "@string/parchment".
     */
    public String nameRes;
    /**
     * Path of the background picture shown in the entry, or empty.
     */
    public String bgImage;
    /**
     * Display name of a style entry, resolved through APP.getString.
     */
    public String styleKey;
    /**
     * Name of the style's preference file.
     */
    public String themeKey;
}
