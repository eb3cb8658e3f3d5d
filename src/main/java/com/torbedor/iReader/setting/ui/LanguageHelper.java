/*
 * Maps the app's current resource locale to one of three language codes and tells whether text
 * should be treated as Traditional Chinese.
 */
package com.torbedor.iReader.setting.ui;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.torbedor.iReader.app.APP;

import java.util.Locale;

public class LanguageHelper {
    public static final int LANG_SIMPLIFIED = 1;  //简体中文
    public static final int LANG_TRADITIONAL = 2; //繁体中文
    public static final int LANG_OTHER = 3; //其他语种

    //GetLanguageType
    public static int getLanguageType() {
        Resources sysRes = APP.getResources();
        Configuration config = sysRes.getConfiguration();
        int language = LANG_OTHER;

        // Locale.equals compares language, country and variant, so zh-CN is simplified and zh-TW
        // is traditional, while a bare zh or zh-HK falls to LANG_OTHER.
        if (config.locale.equals(Locale.SIMPLIFIED_CHINESE)) {
            language = LANG_SIMPLIFIED;
        } else if (config.locale.equals(Locale.TRADITIONAL_CHINESE)
                || config.locale.equals(Locale.TAIWAN)
                ) {
            language = LANG_TRADITIONAL;
        } else {
            language = LANG_OTHER;
        }

        return language;
    }

    //是否繁体
    public static boolean isTraditionalChinese() {
        int languageId = getLanguageType();
        // Any other locale counts as simplified, so only LANG_TRADITIONAL returns true. For
        // example, an English locale gives 3, which becomes 1 and returns false.
        languageId = languageId == LanguageHelper.LANG_OTHER ? LanguageHelper.LANG_SIMPLIFIED : languageId;
        return languageId == LANG_TRADITIONAL;
    }
}
