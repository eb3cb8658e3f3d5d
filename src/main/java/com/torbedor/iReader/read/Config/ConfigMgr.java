package com.torbedor.iReader.read.Config;

import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Hands out the reading settings (Config_Read) and the general settings of the app. Both are
 * loaded on first use and kept for the life of the process.
 */
public class ConfigMgr {
    private static final String GENERAL_FILE = "GeneralSetting";

    private static volatile ConfigMgr sInstance;

    private Config_Read mReadConfig;
    private GeneralConfig mGeneralConfig;

    private ConfigMgr() {
    }

    public static ConfigMgr getInstance() {
        if (sInstance == null) {
            synchronized (ConfigMgr.class) {
                if (sInstance == null) {
                    sInstance = new ConfigMgr();
                }
            }
        }
        return sInstance;
    }

    public synchronized Config_Read getReadConfig() {
        if (mReadConfig == null) {
            mReadConfig = Config_Read.load();
        }
        return mReadConfig;
    }

    public synchronized GeneralConfig getGeneralConfig() {
        if (mGeneralConfig == null) {
            mGeneralConfig = GeneralConfig.load();
        }
        return mGeneralConfig;
    }

    /**
     * A theme is valid when its preference file exists.
     */
    public static boolean isValidedThemes(String theme) {
        if (theme == null || theme.length() == 0) {
            return false;
        }
        return FILE.isExist(PATH.getSharePrefsPathName(theme));
    }

    /**
     * Packs the setting files (general, reading, the user's own theme) into one zip for backup.
     * Files that do not exist are skipped. Returns false when the zip can't be written.
     */
    public boolean saveToZipFile(String zipPath) {
        String[] names = {GENERAL_FILE, Config_Read.DEFAULT_FILE, Config_Read.DEFAULT_USER_FILE_THEME, getReadConfig().mUseTheme};
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(zipPath));
            byte[] buf = new byte[8192];
            for (String name : names) {
                if (name == null) {
                    continue;
                }
                File file = new File(PATH.getSharePrefsPathName(name));
                if (!file.exists()) {
                    continue;
                }
                out.putNextEntry(new ZipEntry(file.getName()));
                InputStream in = new FileInputStream(file);
                try {
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    in.close();
                }
                out.closeEntry();
            }
            return true;
        } catch (Exception e) {
            LOG.E("ConfigMgr", "saveToZipFile", e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Settings of the app outside the reading page, read from their preference file.
     */
    public static class GeneralConfig {
        public boolean mEnableNight;
        public boolean mAutoNightSwitch;
        public boolean mEnablePush;
        public boolean mEnablePushMessage;
        public boolean mEnableCommunityTip;
        public boolean mDisableAnimation;
        public boolean mEnableAppLock;
        /**
         * Shelf class (folder) shown at present; books opened now are put into it.
         */
        public String mBookShlefCurrClass;
        /**
         * Last day theme used, restored when night mode is left.
         */
        public String mReadStyleRec;

        private SharedPreferences mPrefs;

        private GeneralConfig() {
        }

        static GeneralConfig load() {
            GeneralConfig c = new GeneralConfig();
            SharedPreferences prefs = APP.getAppContext().getSharedPreferences(GENERAL_FILE, APP.getPreferenceMode());
            c.mPrefs = prefs;
            c.mEnableNight = prefs.getBoolean("EnableNight", false);
            c.mAutoNightSwitch = prefs.getBoolean("AutoNightSwitch", false);
            c.mEnablePush = prefs.getBoolean("EnablePush", true);
            c.mEnablePushMessage = prefs.getBoolean("EnablePushMessage", true);
            c.mEnableCommunityTip = prefs.getBoolean("EnableCommunityTip", true);
            c.mDisableAnimation = prefs.getBoolean("DisableAnimation", false);
            c.mEnableAppLock = prefs.getBoolean("EnableAppLock", false);
            c.mBookShlefCurrClass = prefs.getString("BookShelfCurrClass", "");
            c.mReadStyleRec = prefs.getString("ReadStyleRec", "");
            return c;
        }

        public void changeReadStyleRec(String theme) {
            mReadStyleRec = theme;
            mPrefs.edit().putString("ReadStyleRec", theme).apply();
        }
    }
}
