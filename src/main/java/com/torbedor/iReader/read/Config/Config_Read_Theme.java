/*
 * Loads a reading-page colour theme from a SharedPreferences file named after the theme and
 * exposes its settings as public fields; it also maps built-in theme names to fixed colour pairs.
 * loadTheme builds an instance through the private constructor, stores the preferences via
 * setPreferences, reads each "Day…" key, and replaces any font or background colour that is not in
 * its preset list with a default. Each setter updates its field and writes the same key back
 * through Util.setSetting on the stored preferences, so the setters rely on prefs having been set
 * first.
 */
package com.torbedor.iReader.read.Config;

import android.content.SharedPreferences;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

public class Config_Read_Theme {
    public boolean              useBgImg;
    public boolean              nightMode;
    public boolean              privilegeStatus;

    public int                  themeIndex;

    public int                  bgColor;

    public int                  fontColor;

    /**
     * Preset background colours; loadTheme keeps a stored background colour only if it equals one
     * of these. The int literals are autoboxed to Integer, so contains with an int argument
     * compares by value.
     */
    private static final ArrayList lightBgColors = new ArrayList(){{
        add(0xfff5f5f5);
        add(0xffd2c5a2);
        add(0xffe2f7e3);
        add(0xffffdce1);
        add(0xffb0cde0);
        add(0xfff7dcc1);
        add(0xff0e0e0e);
        add(0xffddd9c4);
    }};
    /**
     * Preset list that loadTheme checks the stored font colour against, through isDarkBgColor; a
     * font colour outside this list is replaced.
     */
    private static final ArrayList darkBgColors = new ArrayList(){{
        add(0xff464646);
        add(0xff3a342b);
        add(0xff2f332f);
        add(0xff332e2e);
        add(0xff2e3133);
        add(0xff33302e);
        add(0xff8d8d8d);
        add(0xff472d0a);
    }};

    public int                  infoFontColor;

    public int                  infoBgColor;

    public String               themeName;

    public String               themeTitle ;

    public String               bgImgPath;

    public String               bgImgPathHori;

    public String               thumb;

    public String               fontFamily;

    public String               infoFontFamily;

    /**
     * Preference file that every setter writes to; it is null until setPreferences is called.
     */
    private SharedPreferences   prefs;
    
    private Config_Read_Theme() {
    }

    /***
     * @param theme:
     * @return int[]{0=bgColor,1=fontColor}
     */
    public static int[] getThemeColors(String theme) {
        // A null name gives null, the same result as a name with no match.
        if (theme == null) {
            return null;
        }
        // Each colour pair, returned as {bgColor, fontColor}, is reached by two labels: a
        // resource-style "@string/…" string and the matching ThemeConstants value; the night pair
        // is also reached by the literal "夜间1". All labels must stay distinct, or the switch will
        // not compile.
        switch (theme) {
            case "@string/bgdefault":
            case ThemeConstants.DEFAULT_THEME:
                return new int[]{0xfff5f5f5, 0xff000000};
            case "夜间1":
            case ThemeConstants.NIGHT_THEME:
                return new int[]{0xff111111, 0xd8ffffff};
            case "@string/bggreen":
            case ThemeConstants.GREEN_THEME:
                return new int[]{0xffe1f6e3, 0xff000000};
            case "@string/bgyellow":
            case ThemeConstants.YELLOW_THEME:
                return new int[]{0xffe8e3ce, 0xff000000};
            case ThemeConstants.VIP_MALE_THEME:
            case "@string/vip_male":
                return new int[]{0xffe0f3ff, 0xff000000};
            case ThemeConstants.VIP_FEMALE_THEME:
            case "@string/vip_female":
                return new int[]{0xfffce2e2, 0xff000000};
        }
        LOG.D("default_parameters", "未匹配到主题：" + theme + "，使用默认颜色");
        return null;
    }

    /**
     * 判断是否为预设的背景色
     *
     * @param bgColor bgColor
     * @return boolean
     */
    private static boolean isLightBgColor(int bgColor){
        ArrayList list=lightBgColors;
        // Util.isEmpty guards the lookup, and a non-empty list gives plain membership; for
        // example, 0xfff5f5f5 gives true and 0xfffffafa gives false.
        if (!Util.isEmpty(list)){
            return list.contains(bgColor);
        }else {
            return false;
        }
    }

    /**
     * 是否为预设的文字颜色
     * @param bgColor
     * @return
     */
    private static boolean isDarkBgColor(int bgColor) {
        ArrayList list=darkBgColors;
        if (!Util.isEmpty(list)){
            return list.contains(bgColor);
        }else {
            return false;
        }
    }
    public static final Config_Read_Theme loadTheme(String theme) {
        Config_Read_Theme ins = new Config_Read_Theme();
        // The theme name doubles as the SharedPreferences file name, so each theme reads and
        // writes its own file.
        SharedPreferences prefs = APP.getAppContext().getSharedPreferences(
                theme, APP.getPreferenceMode());
        ins.setPreferences(prefs);

        String defName = "@string/custom";
        ins.themeName = prefs.getString("DayThemeName", defName);
        // The stored name, or the "@string/custom" default, is passed to APP.getString with itself
        // as the second argument.
        ins.themeName = APP.getString(ins.themeName, ins.themeName);
        ins.thumb = prefs.getString("DayThumb", null);

        // The font colour is kept only if it appears in darkBgColors. A missing key yields
        // 0xff000000, which is not in that list, so it also takes this branch: the field becomes
        // 0xff000000 and file_internal_theme_ver is set to 0.
        int fontColor = prefs.getInt("DayFontColor", 0xff000000);
        boolean darkBgColor = isDarkBgColor(fontColor);
        ins.fontColor = fontColor;
        if (!darkBgColor){
            if (PluginRely.isDebuggable()) LOG.D("theme_load","读取阅读页主题配置："+theme+".xml 文字颜色是："+ins.fontColor+"颜色异常，强制改为默认");
            ins.fontColor = 0xff000000;
            SPHelper.getInstance().setInt("file_internal_theme_ver",0);
        }
        // The background gets the same check against lightBgColors. The missing-key default
        // 0xfffffafa is not in the list, so an absent value ends up as 0xfff5f5f5 and also sets
        // the version counter to 0.
        int bgColor = prefs.getInt("DayBgColor", 0xfffffafa);
        boolean lightBg = isLightBgColor(bgColor);
        ins.bgColor = bgColor;
        if (!lightBg){
            if (PluginRely.isDebuggable()) LOG.D("theme_load","读取阅读页主题配置："+theme+".xml  背景色是："+ins.bgColor+"颜色异常，强制改为默认");
            ins.bgColor = 0xfff5f5f5;
            SPHelper.getInstance().setInt("file_internal_theme_ver",0);
        }
        if (PluginRely.isDebuggable()) LOG.D("theme_load","读取阅读页主题配置："+theme+".xml  文字颜色是："+ins.fontColor+"背景色是："+ins.bgColor);
        ins.useBgImg = prefs.getBoolean("DayUseBgImg", false);
        ins.nightMode = prefs.getBoolean("NightMode", false);
        ins.privilegeStatus = prefs.getBoolean("privilegeStatus", false);

        ins.bgImgPath = prefs.getString("DayBgImgPath", null);
        ins.bgImgPathHori = prefs.getString("BGImgPathHori", null);
        // With no separate landscape path stored, the portrait path is reused, and it may itself
        // be null.
        if (ins.bgImgPathHori == null) {
            ins.bgImgPathHori = ins.bgImgPath;
            LOG.E("xy_theme_setConfigBg", theme + " theme.mThemeName is " + ins.themeName + " 横竖屏相同背景图--" + ins.bgImgPath);
        }
        ins.fontFamily = prefs.getString("DayFontFamily", null);

        ins.infoFontColor = prefs.getInt("DayInfoFontColor", 0xff000000);
        // An absent info background colour reads as 0.
        ins.infoBgColor = prefs.getInt("DayInfoBgColor", 0);
        ins.infoFontFamily = prefs.getString("DayInfoFontFamily", null);
        return ins;
    }

    /**
     * Persists under the same key that loadTheme reads, so a later loadTheme of this theme sees
     * the new value.
     */
    public void setThemeName(String name) {
        this.themeName = name;
        Util.setSetting(prefs, "DayThemeName", name);
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
        Util.setSetting(prefs, "DayFontFamily", fontFamily);
    }

    public void setBgImgPath(String bgImgPath){
        this.bgImgPath = bgImgPath;
        Util.setSetting(prefs, "DayBgImgPath", bgImgPath);
    }

    public void setInfoBgColor(int color) {
        infoBgColor = color;
        Util.setSetting(prefs, "DayInfoBgColor", infoBgColor);
    }

    public void setInfoFontColor(int color) {
        infoFontColor = color;
        Util.setSetting(prefs, "DayInfoFontColor", infoFontColor);
    }

    public void setBgImgPathHori(String bgImgPath){
        this.bgImgPathHori = bgImgPath;
        Util.setSetting(prefs, "BGImgPathHori", bgImgPathHori);
    }

    public void setPrivilegeStatus(boolean status) {
        privilegeStatus = status;
        Util.setSetting(prefs, "privilegeStatus", status);
    }

    /**
     * loadTheme calls this right after construction, and every other setter writes through the
     * stored reference.
     */
    public void setPreferences(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public void setInfoFontFamily(String family) {
        infoFontFamily = family;
        Util.setSetting(prefs,"DayInfoFontFamily",family);
    }

    /**
     * Any colour is stored here, but the next loadTheme replaces a value that is not in
     * darkBgColors; setBgColor is treated the same way against lightBgColors.
     */
    public void setFontColor(int color) {
        fontColor = color;
        Util.setSetting(prefs, "DayFontColor", fontColor);
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
        Util.setSetting(prefs, "DayThumb", this.thumb);
    }

    public void setUseBgImg(boolean useBgImg) {
        this.useBgImg = useBgImg;
        Util.setSetting(prefs, "DayUseBgImg", useBgImg);
    }

    public void setBgColor(int color) {
        bgColor = color;
        Util.setSetting(prefs, "DayBgColor", bgColor);
    }

}
