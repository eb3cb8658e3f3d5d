/*
 * A diff provider that matches no URI: checkRule always returns 0 and getPluginInfo returns null,
 * so it supplies only its plugin name.
 */
package com.dj.cihuai.webdiff;

import android.net.Uri;

public class ConfigWebDiffProvider extends WebDiffProvider {

    public static final String pluginName = "pluginwebdiff_config";

    @Override
    public int checkRule(String pkgName, Uri uri) {
        return 0;
    }

    @Override
    public String getPluginName() {
        return pluginName;
    }

    @Override
    public String[] getPluginInfo(String pkgName, Uri uri, int type) {
        return null;
    }
}
