package com.dj.cihuai.webdiff;

import android.net.Uri;

/**
 * Takes the book detail pages (ca=Detail.*) when the book detail plugin is installed.
 */
public class BookEntry extends WebDiffProvider {

    public static final String pluginName = "pluginwebdiff_bookdetail";

    @Override
    public int checkRule(String pkgName, Uri uri) {
        return checkCa(uri, "Detail.");
    }

    @Override
    public String getPluginName() {
        return pluginName;
    }

    @Override
    public String[] getPluginInfo(String pkgName, Uri uri, int type) {
        return new String[]{pluginName, getVersion(), "BookDetailFragment", uri == null ? "" : uri.toString()};
    }
}
