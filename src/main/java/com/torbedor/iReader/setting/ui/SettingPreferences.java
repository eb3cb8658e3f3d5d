/*
 * Applies changes to settings. The two URL setters save to the shared preferences file named
 * PREF_NAME. The other setters forward to a ConfigChanger or to CartoonHelper's static methods.
 * The constructor opens the preferences once with APP's preference mode, so every instance writes
 * to the same file.
 */
package com.torbedor.iReader.setting.ui;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.tools.Util;

public class SettingPreferences {

    public static final String KEY_ACCOUNT_SAFETY_URL = "AccountSafetyUrl";
    public static final String KEY_AUTO_BUY_URL = "AutoBuyUrl";

    public static final String PREF_NAME = "SettingHepler";
    private SharedPreferences preferences;
    /**
     * Each instance owns its own ConfigChanger, and every reading-config setter here goes through
     * it.
     */
    protected ConfigChanger configChanger = new ConfigChanger();

    public SettingPreferences() {
        preferences = APP.getAppContext().getSharedPreferences(PREF_NAME, APP.getPreferenceMode());
    }

    public String getDefaultValue() {
        return "";
    }

    public void setShowSysBar(boolean on) {
        configChanger.enableShowSysBar(on);
    }

    public void setAccountSafetyUrl(String url) {
        if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
            Util.setSetting(preferences, KEY_ACCOUNT_SAFETY_URL, url);
        }
    }

    public void setTwoPage(boolean on) {
        configChanger.enableTwoPage(on);
    }

    /**
     * The cartoon settings skip ConfigChanger and go straight to CartoonHelper.
     */
    public void setCartoonEnabled(boolean on) {
        CartoonHelper.setCartoonEnabled(on);
    }

    /**
     * The int style value is passed through to ConfigChanger unchanged.
     */
    public void setReadProgStyle(int on) {
        configChanger.restReadProgStyleTo(on);
    }

    public void setCloudEnabled(boolean on) {
        configChanger.enableCloud(on);
    }

    public void setCustomLightUpTime(int on) {
        configChanger.customLightUpTimeTo(on);
    }

    public void setShowBottomInfoBar(boolean on) {
        configChanger.enableShowBottomInfoBar(on);
    }

    public void setShowImmersive(boolean on) {
        configChanger.enableShowImmersive(on);
    }

    public void setShowBatteryNumber(boolean on) {
        configChanger.enableShowBatteryNumber(on);
    }

    public void setAutoBuyUrl(String url) {
        // Applies the same scheme check as the account safety URL, but stores the value under
        // KEY_AUTO_BUY_URL.
        if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
            Util.setSetting(preferences, KEY_AUTO_BUY_URL, url);
        }
    }

    public void setGlobalRealBook(boolean on) {
        configChanger.enableGlobalRealBook(on);
    }

    public void setCartoonVisible(boolean on) {
        CartoonHelper.setCartoonVisible(on);
    }

    public void setShowTopInfoBar(boolean on) {
        configChanger.enableShowTopInfoBar(on);
    }

    public void setMindTime(int on) {
        configChanger.restMindTimeTo(on);
    }

    public void setCartoonAutoPlay(boolean on) {
        CartoonHelper.setCartoonAutoPlay(on);
    }

    public void setVolumeKeyEnabled(boolean on) {
        configChanger.enableVolumeKey(on);
    }

    /**
     * Passing true turns animation off, the reverse of the enable-style setters.
     */
    public void setAnimationDisabled(boolean on) {
        configChanger.disableAnimation(on);
    }

    public void setFullScreenNextPage(boolean on) {
        configChanger.enableFullScreenNextPage(on);
    }


}
