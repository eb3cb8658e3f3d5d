/*
 * Routes pages whose ca query parameter starts with "Home." to the HomeFragment page of the home
 * diff plugin, but only while that plugin is installed.
 */
package com.dj.cihuai.webdiff;

import android.net.Uri;

/**
 * Takes the home pages (ca=Home.*) when the home plugin is installed.
 */
public class HomeWebDiffProvider extends WebDiffProvider {

    public static final String pluginName = "pluginwebdiff_home";

    @Override
    public int checkRule(String pkgName, Uri uri) {
        return checkCa(uri, "Home.");
    }

    @Override
    public String getPluginName() {
        return pluginName;
    }

    @Override
    public String[] getPluginInfo(String pkgName, Uri uri, int type) {
        // The uri's text becomes the extra that createHolder stores as pluginExtra; a null uri
        // gives an empty extra.
        return new String[]{pluginName, getVersion(), "HomeFragment", uri == null ? "" : uri.toString()};
    }
}
