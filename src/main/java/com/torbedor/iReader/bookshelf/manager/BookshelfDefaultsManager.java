/*
 * Stores one boolean flag that marks a fresh install, and supplies fixed style, layout and theme
 * names. shouldUseDefaultFontSize reads that flag, and until one of the init methods has stored
 * it, the flag reads false.
 */
package com.torbedor.iReader.bookshelf.manager;

import com.torbedor.iReader.DB.SPHelper;

/**
 * 新装用户的默认阅读设置：首次启动时记下，之后阅读配置按它取默认版式、主题和字号。
 * 老用户保留原来按屏幕密度给出的字号。
 */
public final class BookshelfDefaultsManager {

    private static final String KEY_NEW_USER_DEFAULTS = "bookshelf_defaults_new_user";
    /**
     * The style and the layout use the same file name.
     */
    private static final String DEFAULT_STYLE_FILE = "theme_layout_phone35_chuban";
    private static final String DEFAULT_LAYOUT_FILE = "theme_layout_phone35_chuban";
    private static final String DEFAULT_THEME = "theme_pager";

    private BookshelfDefaultsManager() {
    }

    /**
     * 首次启动：此后按新用户默认值
     */
    public static void initForFirstLaunch() {
        SPHelper.getInstance().setBoolean(KEY_NEW_USER_DEFAULTS, true);
    }

    /**
     * 再次启动：沿用首次启动时记下的选择；没记过的（老版本升级上来的）按老用户处理
     */
    public static void initForReturningUser() {
        // Writes back the stored value unchanged, or false when it is absent, so an upgraded
        // install that never had the key is treated as a returning user.
        SPHelper.getInstance().setBoolean(KEY_NEW_USER_DEFAULTS, SPHelper.getInstance().getBoolean(KEY_NEW_USER_DEFAULTS, false));
    }

    public static boolean shouldUseDefaultFontSize() {
        return SPHelper.getInstance().getBoolean(KEY_NEW_USER_DEFAULTS, false);
    }

    public static String getDefaultStyleFile() {
        return DEFAULT_STYLE_FILE;
    }

    public static String getDefaultLayoutFile() {
        return DEFAULT_LAYOUT_FILE;
    }

    public static String getDefaultThemeName() {
        return DEFAULT_THEME;
    }
}
