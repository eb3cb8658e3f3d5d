package com.dj.cihuai.webdiff;

import android.net.Uri;
import android.os.Bundle;

import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.dync.PluginHolder;

/**
 * One native "diff" plugin that can take over web pages. checkRule tells with a positive priority
 * that a url is this plugin's; getPluginInfo then gives {plugin name, version, page name, extra}.
 */
public abstract class WebDiffProvider {

    /** Positive when the url is rendered by this plugin, 0 otherwise. */
    public abstract int checkRule(String pkgName, Uri uri);

    public abstract String getPluginName();

    /** {plugin name, version, page name, extra data}. */
    public abstract String[] getPluginInfo(String pkgName, Uri uri, int type);

    /** The version of the plugin in use, "0" when none is installed. */
    public String getVersion() {
        double version = PluginManager.getPluginVersion(getPluginName());
        return version > 0 ? String.valueOf(version) : "0";
    }

    /** Whether the plugin is installed. */
    public boolean isAvailable() {
        return PluginManager.isInstall(getPluginName());
    }

    /** The holder that opens the page getPluginInfo names, with the given arguments. */
    public PluginHolder createHolder(String url, Uri uri, Bundle arguments, int priority) {
        String[] info = getPluginInfo(url, uri, priority);
        if (info == null || info.length < 3) {
            return null;
        }
        PluginHolder holder = new PluginHolder();
        holder.mPluginId = info[0];
        try {
            holder.mPluginVersion = Double.parseDouble(info[1]);
        } catch (Exception e) {
            holder.mPluginVersion = 0;
        }
        holder.mPageName = info[2];
        Bundle bundle = arguments != null ? arguments : new Bundle();
        if (info.length > 3 && info[3] != null) {
            bundle.putString("pluginExtra", info[3]);
        }
        bundle.putString("url", url);
        holder.bundle = bundle;
        return holder;
    }

    /** Rule shared by the page plugins: the page's "ca" starts with prefix and the plugin is installed. */
    protected int checkCa(Uri uri, String prefix) {
        if (uri == null || !isAvailable()) {
            return 0;
        }
        String ca;
        try {
            ca = uri.getQueryParameter("ca");
        } catch (Exception e) {
            return 0;
        }
        return ca != null && ca.startsWith(prefix) ? 1 : 0;
    }
}
