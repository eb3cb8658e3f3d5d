/*
 * Routes pages whose ca query parameter starts with "Shelf." to the ShelfFragment page of the
 * bookshelf diff plugin, but only while that plugin is installed.
 */
package com.dj.cihuai.webdiff;

import android.net.Uri;

/**
 * Takes the shelf pages (ca=Shelf.*) when the shelf plugin is installed.
 */
public class ShelfWebDiffProvider extends WebDiffProvider {

    public static final String pluginName = "pluginwebdiff_bookshelf";

    @Override
    public int checkRule(String pkgName, Uri uri) {
        return checkCa(uri, "Shelf.");
    }

    @Override
    public String getPluginName() {
        return pluginName;
    }

    @Override
    public String[] getPluginInfo(String pkgName, Uri uri, int type) {
        // The uri's text becomes the extra that createHolder stores as pluginExtra; a null uri
        // gives an empty extra.
        return new String[]{pluginName, getVersion(), "ShelfFragment", uri == null ? "" : uri.toString()};
    }
}
