/*
 * Decides whether the current user falls into the select-guide group and records that the guide
 * has been shown. getGuideFlag returns RESULT_MATCH only when the channel id is found inside
 * CHANNEL_IDS and the last character of the MD5 of the user name appears in HASH_CHARS; otherwise
 * it returns RESULT_NONE. markGuideShown stores a shown flag and the current app version in
 * preferences and backs the version up to a file.
 */
package com.vellelor.iReader.ui.activity;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.SPBackUp;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.MD5;

public class SelectGuideUtil {
    public static final int RESULT_NONE = 0;
    public static final int RESULT_ERROR = -1;
    public static final int RESULT_MATCH = 1;

    public static final int DELAY_MILLIS = 1500;
    private static final String CHANNEL_IDS = "124299";

    private static final String HASH_CHARS = "d、e、f、1、3、5、7、9";

    private static boolean isTestChannel() {
        // A substring test, not an equality test, so any channel id that occurs inside CHANNEL_IDS
        // counts.
        return CHANNEL_IDS.contains(PluginRely.getChannelId());
    }

    public static int getGuideFlag() {
        if (isTestChannel()) {
            String md5 = MD5.getMD5(Account.getInstance().getUserName());
            if (!TextUtils.isEmpty(md5)) {
                // Only the final hash character decides the group; the separators in HASH_CHARS
                // can never equal a single hash character, so effectively only the listed
                // characters match.
                final char last = md5.charAt(md5.length() - 1);
                if (HASH_CHARS.contains(String.valueOf(last))) {
                    return RESULT_MATCH;
                }
            }
        }
        return RESULT_NONE;
    }

    public static void markGuideShown() {
        SPHelper.getInstance().setBoolean("has_show_select_guide", true);
        SPHelper.getInstance().setString("iReader_version", Device.APP_UPDATE_VERSION);
        SPBackUp.backUpToFile(2, Device.APP_UPDATE_VERSION);
    }
}
