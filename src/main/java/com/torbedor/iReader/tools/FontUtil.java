/*
 * Decides whether the reader's font settings point at a downloaded font file: a family value
 * starting with "/" is a file path, and any other value is a built-in font name. The values come
 * from the shared read config that ConfigMgr holds.
 */
package com.torbedor.iReader.tools;

import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * 阅读字体
 */
public class FontUtil {
    /** 字体下载类型：中文字体、英文字体 */
    private static final int TYPE_FONT_CN = 1;
    private static final int TYPE_FONT_EN = 7;

    /** 字体族是否为下载的字体文件（内置字体用名称表示） */
    private static boolean isFontFile(String family) {
        return family != null && family.startsWith("/");
    }

    /** 当前使用的中文字体文件路径；用系统/内置字体时为 null */
    public static String getUseFontFilePath() {
        String family = ConfigMgr.getInstance().getReadConfig().mFontFamily;
        return isFontFile(family) ? family : null;
    }

    /** 当前选用的字体（中文或英文）是否还在 */
    public static boolean isCurrentFontExist(int fileDownloadType) {
        Config_Read config = ConfigMgr.getInstance().getReadConfig();
        // Type 7 checks the English font, and any other type checks the Chinese one. A built-in
        // font always counts as present.
        String family = fileDownloadType == TYPE_FONT_EN ? config.mFontEnFamily : config.mFontFamily;
        if (!isFontFile(family)) {
            return true;
        }
        return FILE.isExist(family);
    }

    /** 老版本只存了字体路径，没有显示名：用文件名补上 */
    public static void fixLowVersionFontShowName() {
        Config_Read config = ConfigMgr.getInstance().getReadConfig();
        if (STR.isEmptyNull(config.mFontFamilyShowName) && isFontFile(config.mFontFamily)) {
            // Changes only the shared config object. For example, "/fonts/kai.ttf" gives the show
            // name "kai".
            config.mFontFamilyShowName = FILE.getNameNoPostfix(config.mFontFamily);
        }
    }
}
