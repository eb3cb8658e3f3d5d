/*
 * Keeps one activity entry in preferences: a version number, a description and a URL.
 * parseActivity reads a discover response, picks the items titled "活动" and uses shouldUpdate to
 * decide whether the entry is new. It then stores the entry's fields and sends a refresh message.
 * getActivityBundle later turns the stored values into a Bundle for display. A stored version of
 * -1 means there is no entry, and an empty description means nothing new to show, which is what
 * resetActivity produces.
 */
package com.dj.cihuai.mine;

import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.discover.DiscoverResponse;
import com.torbedor.iReader.discover.DiscoverUrls;
import com.torbedor.iReader.discover.LineItemData;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.plugin.PluginRely;

public class MineActivityManager {

    private static final String KEY_RED_POINT_CONFIG = "sp_key_act_menu_red_point_config";

    private static final String KEY_VERSION = "mineActVersion";
    private static final String KEY_ACT_DESC = "mineActDesc";
    private static final String KEY_ACT_URL = "mineActUrl";

    private static boolean hasRedPoint = false;

    /**
     * 清除活动描述
     */
    private static void clearDesc() {
        SPHelperTemp.getInstance().setString(KEY_ACT_DESC, "");
    }

    /**
     * 重置提示状态并通知刷新
     */
    public static void resetActivity() {
        clearDesc();
        APP.sendMessage(910031, null);
    }

    /**
     * True when the item's version is 0, when nothing is stored (-1) or when the item is newer.
     * Example: stored 3 and item 5 gives true, while stored 3 and item 3 gives false.
     */
    private static boolean shouldUpdate(LineItemData item) {
        int version = SPHelperTemp.getInstance().getInt(KEY_VERSION, -1);
        return item.focus.version == 0 || version == -1 || item.focus.version > version;
    }

    private static boolean parseActivity(String response, boolean isLocal) {
        try {
            DiscoverResponse responseData = new DiscoverResponse(response);
            // An empty response clears all three values, and the version of -1 makes
            // getActivityBundle return null.
            if (responseData.items.size() == 0) {
                SPHelperTemp.getInstance().setInt(KEY_VERSION, -1);
                SPHelperTemp.getInstance().setString(KEY_ACT_URL, "");
                SPHelperTemp.getInstance().setString(KEY_ACT_DESC, "");
                sendRefreshMessage();
                return true;
            }
            for (int i = 0; i < responseData.items.size(); i++) {
                LineItemData item = responseData.items.get(i);
                if (item != null && !TextUtils.isEmpty(item.title) && item.title.equals("活动") && item.focus != null) {
                    if (shouldUpdate(item)) {
                        if (!TextUtils.isEmpty(item.focus.desc)) {
                            SPHelperTemp.getInstance().setString(KEY_ACT_DESC, item.focus.desc);
                        } else {
                            SPHelperTemp.getInstance().setString(KEY_ACT_DESC, "");
                        }
                        sendRefreshMessage();
                    } else {
                        // The version is the same or older, so a description already cleared stays
                        // empty and only a still-pending one takes the new text.
                        if (!TextUtils.isEmpty(SPHelperTemp.getInstance().getString(KEY_ACT_DESC, "")) && !TextUtils.isEmpty(item.focus.desc)) {
                            SPHelperTemp.getInstance().setString(KEY_ACT_DESC, item.focus.desc);
                        }
                    }
                    // Stored even when the version is not newer, so the next comparison uses the
                    // latest version seen.
                    SPHelperTemp.getInstance().setInt(KEY_VERSION, item.focus.version);
                    if (!TextUtils.isEmpty(item.url)) {
                        SPHelperTemp.getInstance().setString(KEY_ACT_URL, item.url);
                    }
                }
            }

            return true;
        } catch (JSONCodeException e) {
            e.printStackTrace();
            if (!isLocal) {
                APP.showToast(e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static void sendRefreshMessage() {
        APP.sendMessage(910031, null);
    }

    /**
     * Defaults to false when the key has never been written.
     */
    public static boolean isRedPointEnabled() {
        return SPHelperTemp.getInstance().getBoolean(KEY_RED_POINT_CONFIG, false);
    }

    /**
     * hasNew is true only while a description is stored, for example after a newer version arrives
     * and before resetActivity clears it.
     */
    public static Bundle getActivityBundle() {
        int version = SPHelperTemp.getInstance().getInt(KEY_VERSION, -1);
        String desc = SPHelperTemp.getInstance().getString(KEY_ACT_DESC, "");
        String url = SPHelperTemp.getInstance().getString(KEY_ACT_URL, "");
        if (version == -1) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("desc", desc);
        bundle.putBoolean("hasNew", !TextUtils.isEmpty(desc));
        return bundle;
    }

    private static String buildActivityUrl() {
        return URL.appendURLParamNoSign(DiscoverUrls.URL_DISCOVER + "&type=2");
    }

    public static void requestActivityData(PluginRely.IPluginHttpListener listener, Object... args) {

    }
}
