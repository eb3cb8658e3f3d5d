/*
 * Routes pages whose ca query parameter starts with "Channel." to the ChannelFragment page of the
 * channel diff plugin, but only while that plugin is installed.
 */
package com.dj.cihuai.webdiff;

import android.net.Uri;

/**
 * Takes the channel pages (ca=Channel.*) when the channel plugin is installed.
 */
public class ChannelWebDiffProvider extends WebDiffProvider {

    public static final String pluginName = "pluginwebdiff_channel";

    @Override
    public int checkRule(String pkgName, Uri uri) {
        return checkCa(uri, "Channel.");
    }

    @Override
    public String getPluginName() {
        return pluginName;
    }

    @Override
    public String[] getPluginInfo(String pkgName, Uri uri, int type) {
        // The uri's text becomes the extra that createHolder stores as pluginExtra; a null uri
        // gives an empty extra.
        return new String[]{pluginName, getVersion(), "ChannelFragment", uri == null ? "" : uri.toString()};
    }
}
