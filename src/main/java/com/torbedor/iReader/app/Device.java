/*
 * Reads the channel id, the platform app id and the versionCode of the package once when the class
 * loads, and exposes them as mutable static strings. Network queries are forwarded to DeviceInfor.
 * DgConfig calls load() again and then may overwrite the channel and version in debuggable builds.
 * getUrlParam joins the current channel and version into the shared query fragment.
 */
package com.torbedor.iReader.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 安装包信息：渠道号（p2）、版本号（p3）、平台 app id，以及当前网络类型。
 * 渠道号与 app id 来自清单的 meta-data（CHANNEL_ID、APP_ID），版本号为包的 versionCode。
 */
public class Device {

    private static final String META_CHANNEL = "CHANNEL_ID";
    private static final String META_APP_ID = "APP_ID";
    /** 清单没有写渠道号时的默认渠道 */
    private static final String DEFAULT_CHANNEL = "100000";

    /** 渠道号 */
    public static String CUSTOMER_ID;
    /** 版本号（versionCode） */
    public static String APP_UPDATE_VERSION;
    /** 正式平台 app id */
    public static String APP_ID_FORMAL;

    static {
        load();
    }

    /**
     * Starts from null ids and version "0", so a null context or a failed lookup still leaves
     * every field set.
     */
    static void load() {
        String channel = null;
        String appId = null;
        String version = "0";
        Context context = APP.getAppContext();
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            try {
                ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle meta = info.metaData;
                if (meta != null) {
                    Object c = meta.get(META_CHANNEL);
                    Object a = meta.get(META_APP_ID);
                    // String.valueOf is used because meta-data values that look numeric come back
                    // from the Bundle as Integer, not String.
                    channel = c == null ? null : String.valueOf(c);
                    appId = a == null ? null : String.valueOf(a);
                }
                PackageInfo pkg = pm.getPackageInfo(context.getPackageName(), 0);
                version = String.valueOf(pkg.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                // 自身包名总能找到
            }
        }
        // An absent or empty channel falls back to DEFAULT_CHANNEL, and a missing app id becomes
        // an empty string.
        CUSTOMER_ID = channel == null || channel.length() == 0 ? DEFAULT_CHANNEL : channel;
        APP_ID_FORMAL = appId == null ? "" : appId;
        APP_UPDATE_VERSION = version;
    }

    /** 启动时刷新网络状态 */
    public static void init() {
        DeviceInfor.getNetTypeImmediately(APP.getAppContext());
    }

    public static String getChannel() {
        return CUSTOMER_ID;
    }

    /**
     * 当前网络：-1 无网络，3 WiFi，其余为移动网络（见 DeviceInfor.getNetType）
     */
    public static int getNetType() {
        // Each call queries connectivity again and also refreshes DeviceInfor's remembered last
        // type.
        return DeviceInfor.getNetTypeImmediately(APP.getAppContext());
    }

    public static int getNetType(Context context) {
        return DeviceInfor.getNetTypeImmediately(context);
    }

    /** 统计与请求公用参数 */
    public static String getUrlParam() {
        // Example: channel 100000 with versionCode 250 gives "p2=100000&p3=250".
        return "p2=" + CUSTOMER_ID + "&p3=" + APP_UPDATE_VERSION;
    }
}
