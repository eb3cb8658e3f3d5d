/*
 * Builds the on-disk locations of plugin packages under the plugin base directory, reads the
 * newest plugin version pushed into temporary preferences, and applies the slide-right page
 * transition.
 */
package com.torbedor.iReader.plugin;

import android.app.Activity;

import com.dj.cihuai.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.Util;

/**
 * 插件目录、安装包路径与版本
 */
public class PluginUtil {

    /** 插件的安装目录，以 "/" 结尾 */
    public static String getPlugDir(String type) {
        // For type "tts" the result is the base directory followed by "tts/". getZipPath appends
        // to this, so the trailing slash is required.
        return PATH.getPluginBaseDir() + type + "/";
    }

    /** 插件安装包的下载路径 */
    public static String getZipPath(String type) {
        return getPlugDir(type) + type + ".zip";
    }

    /** 旧版本下载的安装包路径（放在插件根目录下） */
    public static String getOldVersionZipPath(String type) {
        return PATH.getPluginBaseDir() + type + ".zip";
    }

    /**
     * 服务端下发的插件最新版本，未下发时为 0
     */
    public static double getPluginNewestVersion(String type) {
        return SPHelperTemp.getInstance().getFloat(type + "_newest_version", 0f);
    }

    /** 页面从右侧退出 */
    public static void activityRightInRightOut(Activity activity) {
        Util.overridePendingTransition(activity, R.anim.push_right_in, R.anim.push_right_out);
    }
}
