package com.torbedor.iReader.thirdplatform.push;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.torbedor.iReader.app.APP;

/**
 * Push platform keys, read from the manifest's meta-data (e.g. UMENG_APPKEY).
 */
public class PushConfig {

    /**
     * @return the meta-data value, or "" when it is absent
     */
    public static String getConfigValue(String key) {
        try {
            ApplicationInfo info = APP.getAppContext().getPackageManager()
                    .getApplicationInfo(APP.getAppContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null && meta.get(key) != null) {
                return String.valueOf(meta.get(key));
            }
        } catch (Exception ignore) {
        }
        return "";
    }
}
