/*
 * Opens a link with no result requested (-1) and with the transition animation on.
 */
package com.torbedor.iReader.plugin.dync;

import android.app.Activity;
import android.os.Bundle;

/**
 * 打开链接的简便入口
 */
public class DyncHelper {

    public static boolean openUrl(Activity activity, String url, Bundle bundle) {
        return DynamicPluginLauncher.openUrl(activity, url, bundle, -1, true);
    }
}
