/*
 * Reads the Config_Read from ConfigMgr once and builds a RenderConfig from it when the changer is
 * created. Each method forwards one setting to that Config_Read. Some also pass renderConfig or
 * set a flag on it, and many then call ReadViewRefresher.refresh so the open page is drawn again.
 * The general switches set a field on ConfigMgr's GeneralConfig and write the same boolean under a
 * fixed key into the GeneralSetting preferences. Night mode is the only method that decides
 * anything: it picks between the night theme and a remembered day theme.
 */
package com.torbedor.iReader.read.Config;

import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.read.util.ReadViewRefresher;

/**
 * Changes reading and general settings: each change is stored by Config_Read (or the general
 * preferences) and, where the page looks different afterwards, goes into the RenderConfig and
 * redraws the open reading page.
 */
public class ConfigChanger {

    private static final String GENERAL_FILE = "GeneralSetting";

    private final Config_Read readConfig;
    /**
     * Built once in the constructor. The font, theme and info bar methods hand it to Config_Read
     * or set a flag on it directly. The other methods leave it alone.
     */
    private final RenderConfig renderConfig;

    public ConfigChanger() {
        readConfig = ConfigMgr.getInstance().getReadConfig();
        renderConfig = readConfig.buildRenderConfig();
    }

    public RenderConfig getRenderConfig() {
        return renderConfig;
    }

    /**
     * Every caller sets the matching GeneralConfig field first, so the new value is seen in memory
     * at once. SharedPreferences.apply then writes it to storage in the background.
     */
    private static void saveGeneral(String key, boolean value) {
        SharedPreferences prefs = APP.getAppContext().getSharedPreferences(GENERAL_FILE, APP.getPreferenceMode());
        prefs.edit().putBoolean(key, value).apply();
    }

    // ------------------------------------------------------------------ brightness

    /**
     * brightness is 0..1.
     */
    public void brightnessTo(float brightness) {
        readConfig.changeBrightnessTo(brightness);
    }

    public void neightBrightnessTo(float brightness) {
        readConfig.changeNeightBrightnessTo(brightness);
    }

    public void enableAutoBrightness(boolean enable) {
        readConfig.enableAutoBrightness(enable);
    }

    public void enableNeightAutoBrightness(boolean enable) {
        readConfig.enableNeightAutoBrightness(enable);
    }

    // ------------------------------------------------------------------ night, theme, font

    /**
     * Night mode for the whole app. Turning it on keeps the day reading theme (restored when it
     * is turned off) and switches the reading page to the night theme.
     *
     * @param fromRead true when switched from the reading page
     */
    public void enableNightMode(boolean enable, boolean fromRead) {
        ConfigMgr.GeneralConfig general = ConfigMgr.getInstance().getGeneralConfig();
        general.mEnableNight = enable;
        saveGeneral("EnableNight", enable);
        // A night theme is recognised only by the "theme_bg_yejian" prefix of its name. A null
        // theme counts as a day theme.
        boolean isNightTheme = readConfig.mUseTheme != null && readConfig.mUseTheme.startsWith("theme_bg_yejian");
        // Turning night on while a day theme is in use records that day theme with
        // changeReadStyleRec before switching to NIGHT_THEME, so it can be restored later. If a
        // night theme is already in use, only the flag and the stored preference change.
        if (enable && !isNightTheme) {
            general.changeReadStyleRec(readConfig.mUseTheme);
            themeTo(ThemeConstants.NIGHT_THEME);
        } else if (!enable && isNightTheme) {
            String dayTheme = general.mReadStyleRec;
            // The remembered theme is used unless it is null, empty or itself a night theme. In
            // those cases DEFAULT_THEME is used, so switching night off never lands on a night
            // theme.
            if (dayTheme == null || dayTheme.length() == 0 || dayTheme.startsWith("theme_bg_yejian")) {
                dayTheme = ThemeConstants.DEFAULT_THEME;
            }
            themeTo(dayTheme);
        }
    }

    /**
     * Reading theme (colours, background); the page redraws.
     */
    public void themeTo(String themeFile) {
        readConfig.changeThemeTo(themeFile, renderConfig);
    }

    /**
     * Font size in pixels; the book is laid out again.
     */
    public void sizeTo(int px) {
        // The new size is passed along with renderConfig, and the page is then laid out again
        // through the refresh.
        readConfig.changeFontSizeTo(px, renderConfig);
        ReadViewRefresher.refresh();
    }

    /**
     * index 0 sets the Chinese font (and its shown name), 1 the Western font.
     */
    public void fontFamilyTo(String showName, String fontFamily, int index) {
        // Only index 0 selects the Chinese font and its shown name. Any other value, not only 1,
        // sets the Western font.
        if (index == 0) {
            // Both the family and its shown name go to Config_Read with renderConfig, so the name
            // shown stays in step with the font in use.
            readConfig.changeFontFamilyTo(fontFamily, renderConfig);
            readConfig.changeFontFamilyShowNameTo(showName, renderConfig);
        } else {
            readConfig.changeFontEnFamilyTo(fontFamily, renderConfig);
        }
        ReadViewRefresher.refresh();
    }

    /**
     * Page turn effect (3: scroll up and down).
     */
    public void turnBookEffectTo(int effect) {
        readConfig.changeTurnBookEffectTo(effect);
        ReadViewRefresher.refresh();
    }

    public void autoScrollSpeedTo(int speed) {
        readConfig.changeAutoScrollSpeedTo(speed);
    }

    public void screenDirectionTo(int direction) {
        readConfig.changeScreenDirctionTo(direction);
    }

    // ------------------------------------------------------------------ reading page switches

    public void enableTwoPage(boolean enable) {
        readConfig.enableTwoPage(enable);
        ReadViewRefresher.refresh();
    }

    public void enableShowSysBar(boolean enable) {
        readConfig.enableShowSysBar(enable);
    }

    public void enableShowImmersive(boolean enable) {
        readConfig.enableShowImmersive(enable);
    }

    public void enableShowTopInfoBar(boolean enable) {
        readConfig.enableShowTopInfoBar(enable);
        // The flag is set on renderConfig as well as stored in Config_Read before the refresh
        // draws the page. The bottom bar below follows the same order.
        renderConfig.setEnableShowTopInfoBar(enable);
        ReadViewRefresher.refresh();
    }

    public void enableShowBottomInfoBar(boolean enable) {
        readConfig.enableShowBottomInfoBar(enable);
        renderConfig.setEnableShowBottomInfoBar(enable);
        ReadViewRefresher.refresh();
    }

    public void enableShowBatteryNumber(boolean enable) {
        readConfig.enableShowBatteryNumber(enable);
        ReadViewRefresher.refresh();
    }

    public void enableVolumeKey(boolean enable) {
        readConfig.enableVolumeKey(enable);
    }

    public void enableFullScreenNextPage(boolean enable) {
        readConfig.enableFullScreenNextPage(enable);
    }

    public void enableGlobalRealBook(boolean enable) {
        readConfig.enableRealBook(enable);
    }

    public void enableCloud(boolean enable) {
        readConfig.changeAutoCloud(enable);
    }

    public void restReadProgStyleTo(int style) {
        readConfig.changeReadProgStyleTo(style);
    }

    public void restMindTimeTo(int minutes) {
        readConfig.changeRestMindTimeTo(minutes);
    }

    public void customLightUpTimeTo(int time) {
        readConfig.changeCustomLightUpTimeTo(time);
    }

    // ------------------------------------------------------------------ general switches

    public void disableAnimation(boolean disable) {
        // These switches do not redraw the reading page. They only update the in-memory general
        // setting and its stored preference.
        ConfigMgr.getInstance().getGeneralConfig().mDisableAnimation = disable;
        saveGeneral("DisableAnimation", disable);
    }

    public void enablePushSwitch(boolean enable) {
        ConfigMgr.getInstance().getGeneralConfig().mEnablePush = enable;
        saveGeneral("EnablePush", enable);
    }

    public void enablePushMessageSwitch(boolean enable) {
        ConfigMgr.getInstance().getGeneralConfig().mEnablePushMessage = enable;
        saveGeneral("EnablePushMessage", enable);
    }

    public void enableCommunityTipSwitch(boolean enable) {
        ConfigMgr.getInstance().getGeneralConfig().mEnableCommunityTip = enable;
        saveGeneral("EnableCommunityTip", enable);
    }
}
