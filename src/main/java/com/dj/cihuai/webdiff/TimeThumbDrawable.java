/*
 * Routes pages whose ca query parameter starts with "ReadTime." to the ReadTimeFragment page of
 * the reading-time diff plugin, but only while that plugin is installed.
 */
package com.dj.cihuai.webdiff;

import android.net.Uri;

/**
 * Takes the reading-time pages (ca=ReadTime.*) when the reading-time plugin is installed.
 */
public class TimeThumbDrawable extends WebDiffProvider {

    public static final String pluginName = "pluginwebdiff_readtime";

    @Override
    public int checkRule(String pkgName, Uri uri) {
        return checkCa(uri, "ReadTime.");
    }

    @Override
    public String getPluginName() {
        return pluginName;
    }

    @Override
    public String[] getPluginInfo(String pkgName, Uri uri, int type) {
        // The uri's text becomes the extra that createHolder stores as pluginExtra; a null uri
        // gives an empty extra.
        return new String[]{pluginName, getVersion(), "ReadTimeFragment", uri == null ? "" : uri.toString()};
    }
}
