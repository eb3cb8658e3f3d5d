/*
 * Chooses the server environment and debug overrides. On class load, config() first reloads
 * Device's manifest values. Then, only for debuggable packages, it reads the saved environment,
 * the simulate configure number and optional channel and version overrides from a dedicated
 * preferences file. Packages that are not debuggable are forced to the formal environment with
 * configure 0.
 */
package com.torbedor.iReader.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

/**
 * 调试配置（关于页里的调试入口写入 "com.torbedor.iReader.dg.SP"）。
 * 只有可调试的包才使用保存的配置，正式包始终是正式环境。
 */
public class DgConfig {

    private static final String SP_NAME = "com.torbedor.iReader.dg.SP";

    /** 1 灰度，2 仿真，3 正式 */
    public static final int URL_TYPE_HUIDU = 1;
    public static final int URL_TYPE_SIMULATE = 2;
    public static final int URL_TYPE_FORMAL = 3;

    public static int sUrlType = URL_TYPE_FORMAL;
    /** 仿真环境的配置号 */
    public static int sSimulateConfigure = 0;
    /** 关于页是否显示插件信息（显示一次后清掉） */
    public static boolean mShowPluginInfo = false;

    static {
        config();
    }

    private static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** 读取保存的调试配置并应用 */
    public static void config() {
        Context context = APP.getAppContext();
        // Reloading first means that overrides removed from the preferences stop applying when
        // config() runs again.
        Device.load();
        if (context == null || !isDebuggable(context)) {
            sUrlType = URL_TYPE_FORMAL;
            sSimulateConfigure = 0;
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, APP.getPreferenceMode());
        // Missing entries default to the formal environment and to configure 0.
        sUrlType = sp.getInt("com.torbedor.iReader.UrlType", URL_TYPE_FORMAL);
        sSimulateConfigure = sp.getInt("com.torbedor.iReader.configure", 0);
        String channel = sp.getString("com.torbedor.iReader.channel", null);
        // An absent or empty string leaves the manifest value in place; the same holds for the
        // version below.
        if (!TextUtils.isEmpty(channel)) {
            Device.CUSTOMER_ID = channel;
        }
        String innerVersion = sp.getString("com.torbedor.iReader.innerversion", null);
        if (!TextUtils.isEmpty(innerVersion)) {
            Device.APP_UPDATE_VERSION = innerVersion;
        }
    }

    /** 是否灰度环境 */
    public static boolean isHuiDu() {
        return sUrlType == URL_TYPE_HUIDU;
    }
}
