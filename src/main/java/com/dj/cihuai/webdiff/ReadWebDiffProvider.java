/*
 * Routes pages whose ca query parameter starts with "Read." to the ReadFragment page of the read
 * diff plugin, but only while that plugin is installed.
 */
package com.dj.cihuai.webdiff;

import android.net.Uri;

/**
 * Takes the reading-related pages (ca=Read.*) when the read plugin is installed.
 */
public class ReadWebDiffProvider extends WebDiffProvider {

    public static final String pluginName = "pluginwebdiff_read";

    @Override
    public int checkRule(String pkgName, Uri uri) {
        // The dot keeps reading-time pages out: "ReadTime.Index" has a T after "Read", so it does
        // not match here.
        return checkCa(uri, "Read.");
    }

    @Override
    public String getPluginName() {
        return pluginName;
    }

    @Override
    public String[] getPluginInfo(String pkgName, Uri uri, int type) {
        return new String[]{pluginName, getVersion(), "ReadFragment", uri == null ? "" : uri.toString()};
    }
}
