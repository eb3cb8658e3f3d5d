/*
 * Returns true only on API 29 when the lower-cased manufacturer contains huawei or honor.
 */
package com.torbedor.iReader.adThird;

import android.os.Build;

/**
 * 广告SDK相关的机型判断
 */
public class AdDeviceUtil {

    private AdDeviceUtil() {
    }

    /**
     * Android 10（API 29）的华为/荣耀设备
     */
    public static boolean isAndroid10HuaweiDevice() {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.Q) {
            return false;
        }
        // A null manufacturer becomes empty and so never matches.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        return manufacturer.contains("huawei") || manufacturer.contains("honor");
    }
}
