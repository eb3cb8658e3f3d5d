/*
 * Declares the theme contract for applying skins and managing themes by name. Both name constants
 * are read from the same string resource when the interface is first initialized, so they hold
 * equal values.
 */
package com.torbedor.iReader.theme;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;

public interface ITheme {

    public static final String FLAG_APPLY_SKIN = "apply_skin_flag";

    /**
     * 系统默认主题
     */
    public static final String DEFAULT_SKIN_NAME = APP.getString(R.string.theme_default_title);
    /**
     * 系统默认白色主体
     */
    public static final String WHITE_SKIN_NAME = APP.getString(R.string.theme_default_title);

    public void updateThemeByThemeName(String themeName);

    public void addThemeByThemeName(String themeName);

    public void deleteThemeByThemeName(String themeName);

    public void doSkin(String id);

    public boolean isCurrDefaultSkin(String themeName);

    public boolean loadThemeCheckXML(int resId);
}
