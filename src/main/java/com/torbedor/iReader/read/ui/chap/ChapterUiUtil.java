/*
 * Maps a reading-theme name to ARGB colors for the chapter screen: text, translucent text, accent,
 * background, overlay and header. Each getter checks the name against its own static table and
 * returns a fixed default color when the name is empty or absent. Background and header first try
 * the palette from getThemeColors when the A/B flag is on and the "DayBgColor" preference reads
 * -1. When that palette has no match for the name, they fall back to the table lookup. Theme names
 * are either asset image paths or short hex-style strings such as "night" counterparts.
 */
package com.torbedor.iReader.read.ui.chap;

import android.graphics.Color;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;
import java.util.Map;

/**
 * 章节页面UI样式统一工具类
 * 包含文字颜色、背景颜色等统一管理方法
 */
public class ChapterUiUtil {

    /**
     * 获取文字颜色
     * @param themeName 主题名称
     * @return 对应主题的文字颜色
     */
    public static int getTextColor(String themeName) {
        // containsKey guards the lookup so parseColor only sees table values; for example
        // "fff5f5f5" is not a key here, so it gets the default #FF333333.
        if (!TextUtils.isEmpty(themeName) && textColors.containsKey(themeName)) {
            return Color.parseColor(textColors.get(themeName));
        }
        return Color.parseColor("#FF333333"); // 默认深色文字
    }

    /**
     * 获取半透明文字颜色（约40%不透明度）
     * @param themeName 主题名称
     * @return 对应主题的半透明文字颜色
     */
    public static int getTranslucentTextColor(String themeName) {
        // The night entry has alpha 0x80 (128 of 255, about 50%), while the other entries use 0x66
        // (102 of 255, about 40%).
        if (!TextUtils.isEmpty(themeName) && translucentTextColors.containsKey(themeName)) {
            return Color.parseColor(translucentTextColors.get(themeName));
        }
        return Color.parseColor("#66333333"); // 默认半透明深色
    }

    /**
     * 获取强调色
     * @param themeName 主题名称
     * @return 对应主题的强调色
     */
    public static int getAccentColor(String themeName) {
        // The unmatched default #FFFF5A00 differs from every value in the table, where the light
        // keys share #FFFF900D.
        if (!TextUtils.isEmpty(themeName) && accentColors.containsKey(themeName)) {
            return Color.parseColor(accentColors.get(themeName));
        }
        return Color.parseColor("#FFFF5A00"); // 默认强调色
    }

    /**
     * 获取背景颜色
     * 支持新老版本切换，默认保持老版本逻辑
     * @param themeName 主题名称
     * @return 对应主题的背景颜色
     */
    public static int getBackgroundColor(String themeName) {
        // 新版本逻辑：AB 实验开启且未设置日间背景色时使用实验颜色
        if (ABTestUtil.isReadPageBgFontColorNewStyle() && (SPHelper.getInstance().getFloat("DayBgColor", -1) == -1)) {
            // Runs only with the A/B flag on and a returned value exactly equal to the -1
            // fallback; for example "ffe2f7e3" then yields #E1F6E3 from slot 0 of the palette
            // instead of the table's #FFE2F7E3.
            int[] colors = getThemeColors(themeName);
            if (colors != null) {
                return colors[0]; // 返回背景色
            }
            // Leaving this branch lets unmatched names use the legacy table: "/assets/paper.jpg"
            // and "fff7dcc1" have no case in getThemeColors, so they still get #C9B893 and
            // #FFF7DCC1.
            LOG.D("default_parameters", "目录界面未找到匹配的实验颜色，使用默认背景色");
        }
        
        // 老版本逻辑：保持原有行为
        if (!TextUtils.isEmpty(themeName) && backgroundColors.containsKey(themeName)) {
            return Color.parseColor(backgroundColors.get(themeName));
        }
        return Color.parseColor("#FFEBEBEB"); // 默认浅灰色背景
    }

    /**
     * 获取叠加层颜色
     * @param themeMode 主题名称
     * @return 对应主题的叠加层颜色
     */
    public static int getOverlayColor(String themeMode) {
        // Uses the same keys as the other tables even though the parameter is named themeMode; the
        // two dark keys get a white layer (alpha 0x1A or 0x08) and the rest black at alpha 0x08.
        if (!TextUtils.isEmpty(themeMode) && overlayColors.containsKey(themeMode)) {
            return Color.parseColor(overlayColors.get(themeMode));
        }
        return Color.parseColor("#08000000"); // 默认浅色叠加层
    }

    /**
     * 获取目录界面顶部底部区域颜色
     * 支持新老版本切换
     */
    public static int getHeaderColor(String themeName) {
        // 新版本逻辑：AB 实验开启且未设置日间背景色时使用实验颜色
        if (ABTestUtil.isReadPageBgFontColorNewStyle() && (SPHelper.getInstance().getFloat("DayBgColor", -1) == -1)) {
            // Same gate and fallback order as getBackgroundColor, so under the experiment the
            // header and background get one color.
            int[] colors = getThemeColors(themeName);
            if (colors != null) {
                return colors[0]; // 返回背景色
            }
            LOG.D("default_parameters", "目录界面顶部底部区域未找到匹配的实验颜色，使用默认背景色");
        }
        
        // 老版本逻辑：保持原有行为
        if (!TextUtils.isEmpty(themeName) && headerColors.containsKey(themeName)) {
            // In the legacy table only "night" is opaque; every other key maps to black at alpha
            // 0x08, so what lies behind shows through almost fully.
            return Color.parseColor(headerColors.get(themeName));
        }
        return Color.parseColor("#FFEBEBEB");
    }

    /**
     * 判断是否是暗色系主题
     * @param themeName 主题名称
     * @return true 表示暗色主题
     */
    public static boolean isNightTheme(String themeName) {
        // Only these two names count as dark; every other name, asset paths included, is treated
        // as light whatever its table colors are.
        return !TextUtils.isEmpty(themeName) &&
                ("night".equals(themeName) || "ff0f0715".equals(themeName));
    }

    /**
     * 根据主题名称获取对应的颜色数组（背景色，字体色）
     *
     * @param theme 当前模式
     * @return 颜色数组 [背景色, 字体色]，如果无法匹配则返回 null
     */
    private static int[] getThemeColors(String theme) {
        // An empty name makes both callers drop to their tables, which also reject empty names, so
        // they end at their hard-coded defaults.
        if (TextUtils.isEmpty(theme)) {
            LOG.D("jsy_test","主题名称为空，返回null");
            return null;
        }

        // Several names share one palette, e.g. both blue asset paths and "ffe0f3ff"; a new
        // two-element array [background, font] is built on each call.
        switch (theme) {
            case "/assets/vip_male_bg_h.jpg":
            case "ffe0f3ff":
            case "/assets/vip_male_bg.jpg":
                return new int[]{Color.parseColor("#E0F3FF"), Color.parseColor("#000000")}; // 蓝色
            case "/assets/vip_female_bg_h.png":
            case "fffce2e2":
            case "/assets/vip_female_bg.png":
                return new int[]{Color.parseColor("#FCE2E2"), Color.parseColor("#333333")}; // 粉色

            case "ffe1f6e3":
            case "ffe2f7e3":
                return new int[]{Color.parseColor("#E1F6E3"), Color.parseColor("#000000")}; // 绿色
            case "fffefefe":
            case "fff5f5f5":
                return new int[]{Color.parseColor("#FFFFFF"), Color.parseColor("#000000")}; // 白色

            case "ffddd9c4":
            case "ffe8e3ce":
                return new int[]{Color.parseColor("#E8E3CE"), Color.parseColor("#333333")}; // 黄色
            // Both slots hold the same value; the callers here read only slot 0.
            case "night":
                return new int[]{Color.parseColor("#111111"), Color.parseColor("#111111")}; // 夜间
            default:
                LOG.D("default_parameters", "未匹配到任何主题，返回null");
                return null; // 如果未匹配到任何主题，返回null
        }
    }



    /**
     * 文字颜色映射表
     */
    private static final Map<String, String> textColors = new HashMap<String, String>() {{
        // Each table is filled once by a double-brace initializer when the class loads, before any
        // getter can run, and is only read afterwards; all six tables hold the same eleven keys.
        put("night", "#FF8D8D8D");
        put("ff0f0715", "#FF333333");
        put("fff7dcc1", "#FF333333");
        put("ffddd9c4", "#FF333333");
        put("/assets/vip_male_bg.jpg", "#FF333333");
        put("/assets/vip_male_bg_h.jpg", "#FF333333");
        put("/assets/vip_female_bg.png", "#FF333333");
        put("/assets/vip_female_bg_h.png", "#FF333333");
        put("ffe2f7e3", "#FF333333");
        put("fffefefe", "#FF333333");
        put("/assets/paper.jpg", "#FF333333");
    }};
    /**
     * 半透明文字颜色映射表
     */
    private static final Map<String, String> translucentTextColors = new HashMap<String, String>() {{
        // The RGB part of each value matches the textColors entry for the same key; only the alpha
        // changes.
        put("night", "#808D8D8D");
        put("ff0f0715", "#66333333");
        put("fff7dcc1", "#66333333");
        put("ffddd9c4", "#66333333");
        put("/assets/vip_male_bg.jpg", "#66333333");
        put("/assets/vip_male_bg_h.jpg", "#66333333");
        put("/assets/vip_female_bg.png", "#66333333");
        put("/assets/vip_female_bg_h.png", "#66333333");
        put("ffe2f7e3", "#66333333");
        put("fffefefe", "#66333333");
        put("/assets/paper.jpg", "#66333333");
    }};
    /**
     * 强调色映射表
     */
    private static final Map<String, String> accentColors = new HashMap<String, String>() {{
        put("night", "#FF946023");
        put("ff0f0715", "#FF946023");
        put("fff7dcc1", "#FFFF900D");
        put("ffddd9c4", "#FFFF900D");
        put("/assets/vip_male_bg.jpg", "#FFFF900D");
        put("/assets/vip_male_bg_h.jpg", "#FFFF900D");
        put("/assets/vip_female_bg.png", "#FFFF900D");
        put("/assets/vip_female_bg_h.png", "#FFFF900D");
        put("ffe2f7e3", "#FFFF900D");
        put("fffefefe", "#FFFF900D");
        put("/assets/paper.jpg", "#FFFF900D");
    }};
    /**
     * 背景颜色映射表
     */
    private static final Map<String, String> backgroundColors = new HashMap<String, String>() {{
        // Values must be strings parseColor accepts; the six-digit "#C9B893" is read as fully
        // opaque.
        put("night", "#FF0E0E0E");
        put("ff0f0715", "#FF000000");
        put("fff7dcc1", "#FFF7DCC1");
        put("ffddd9c4", "#FFDDD9C4");
        put("/assets/vip_male_bg.jpg", "#FFD9F1FF");
        put("/assets/vip_male_bg_h.jpg", "#FFD9F1FF");
        put("/assets/vip_female_bg.png", "#FFFFDCE1");
        put("/assets/vip_female_bg_h.png", "#FFFFDCE1");
        put("ffe2f7e3", "#FFE2F7E3");
        put("fffefefe", "#FFFEFEFE");
        put("/assets/paper.jpg", "#C9B893");
    }};
    /**
     * 叠加层颜色映射表
     */
    private static final Map<String, String> overlayColors = new HashMap<String, String>() {{
        put("night", "#1AFFFFFF");
        put("ff0f0715", "#08FFFFFF");
        put("fff7dcc1", "#08000000");
        put("ffddd9c4", "#08000000");
        put("/assets/vip_male_bg.jpg", "#08000000");
        put("/assets/vip_male_bg_h.jpg", "#08000000");
        put("/assets/vip_female_bg.png", "#08000000");
        put("/assets/vip_female_bg_h.png", "#08000000");
        put("ffe2f7e3", "#08000000");
        put("fffefefe", "#08000000");
        put("/assets/paper.jpg", "#08000000");
    }};
    /**
     * 顶部底部区域颜色映射表
     */
    private static final Map<String, String> headerColors = new HashMap<String, String>() {{
        put("night", "#FF0B0B0B");
        put("ff0f0715", "#08000000");
        put("fff7dcc1", "#08000000");
        put("ffddd9c4", "#08000000");
        put("/assets/vip_male_bg.jpg", "#08000000");
        put("/assets/vip_male_bg_h.jpg", "#08000000");
        put("/assets/vip_female_bg.png", "#08000000");
        put("/assets/vip_female_bg_h.png", "#08000000");
        put("ffe2f7e3", "#08000000");
        put("fffefefe", "#08000000");
        put("/assets/paper.jpg", "#08000000");
    }};
}
