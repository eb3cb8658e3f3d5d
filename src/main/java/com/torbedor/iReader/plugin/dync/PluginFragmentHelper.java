/*
 * Wraps DynamicPluginLauncher: one call builds a page path from a fragment name, and the other
 * opens a path, returning what launch returns.
 */
package com.torbedor.iReader.plugin.dync;

import android.app.Activity;
import android.os.Bundle;

/**
 * 打开主程序自己的页面（page://main/...）
 */
public class PluginFragmentHelper {

    public static String buildFragmentPath(String fragmentName) {
        return DynamicPluginLauncher.buildPluginUrl(fragmentName);
    }

    public static boolean startFragment(boolean keepCurrent, Activity activity, String path, Bundle bundle, int requestCode, boolean showAnim) {
        return DynamicPluginLauncher.launch(keepCurrent, activity, path, bundle, requestCode, showAnim);
    }
}
