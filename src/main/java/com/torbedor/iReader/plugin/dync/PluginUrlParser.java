/*
 * Maps a URL to the plugin page it should open, either as a string array {plugin name, version,
 * page name, extra} through parseUrl or as a PluginHolder through resolve. Both consult one fixed,
 * ordered list of WebDiffProvider handlers built once in the static block. Each handler's
 * checkRule returns a priority, and the first handler with a positive priority builds the result.
 * parseUrl dispatches by scheme: http and https go only through handler rules, plugin URLs are
 * read from authority, port and path, and page URLs yield null. resolve tries handler rules for
 * any scheme and falls back to reading plugin URLs directly.
 */
package com.torbedor.iReader.plugin.dync;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dj.cihuai.webdiff.BookEntry;
import com.dj.cihuai.webdiff.BookstoreWebDiffProvider;
import com.dj.cihuai.webdiff.ChannelWebDiffProvider;
import com.dj.cihuai.webdiff.HomeWebDiffProvider;
import com.dj.cihuai.webdiff.ShelfWebDiffProvider;
import com.dj.cihuai.webdiff.TimeThumbDrawable;
import com.dj.cihuai.webdiff.WebDiffProvider;
import com.dj.cihuai.webdiff.ReadWebDiffProvider;
import com.dj.cihuai.webdiff.ConfigWebDiffProvider;
import com.torbedor.iReader.plugin.PluginRely;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 插件Url解析
 */
public final class PluginUrlParser {
    private final static String SCHEME_HTTP = "http";

    private final static String SCHEME_HTTPS = "https";

    private final static String SCHEME_PLUGIN = "plugin";

    private final static String SCHEME_PAGE = "page";

    /**
     * 插件内容版本号
     */
    public static final String KEY_PLUGIN_VERSION = "plugin_version";

    public static final int MAX_PRIORITY = Integer.MAX_VALUE;

    /**
     * @deprecated URL未指定端口时使用的默认插件版本号
     */
    @Deprecated
    public static final int DEFAULT_PORT = 0;

    /**
     * List order decides matching, because lookups stop at the first positive priority. If the
     * shelf handler returns 1 and the home handler returns 5, the shelf handler still wins.
     */
    private static final ArrayList<WebDiffProvider> PLUGIN_HANDLERS;

    static {
        PLUGIN_HANDLERS = new ArrayList<WebDiffProvider>();
        PLUGIN_HANDLERS.add(new ShelfWebDiffProvider());
        PLUGIN_HANDLERS.add(new HomeWebDiffProvider());
        PLUGIN_HANDLERS.add(new ReadWebDiffProvider());
        PLUGIN_HANDLERS.add(new BookstoreWebDiffProvider());
        PLUGIN_HANDLERS.add(new ChannelWebDiffProvider());
        PLUGIN_HANDLERS.add(new TimeThumbDrawable());
        PLUGIN_HANDLERS.add(new ConfigWebDiffProvider());
        PLUGIN_HANDLERS.add(new BookEntry());
    }

    /**
     * Collects the names of handlers whose isAvailable is true, in list order.
     */
    public static ArrayList<String> getPluginNames() {
        ArrayList<String> list = new ArrayList<String>();
        Iterator<WebDiffProvider> it = PLUGIN_HANDLERS.iterator();
        while (it.hasNext()) {
            WebDiffProvider handler = it.next();
            if (handler.isAvailable()) {
                list.add(handler.getPluginName());
            }
        }
        return list;
    }

    /**
     * Returns -1 when there is no context or the package lookup fails, so the version-660 branches
     * below never apply in that case.
     */
    public static int getAppVersionCode() {
        Context cx = PluginRely.getAppContext();
        if (cx != null) {
            try {
                PackageInfo pi = cx.getPackageManager().getPackageInfo(cx.getPackageName(), 0);
                return pi.versionCode;
            } catch (Exception e) {
                Log.e("iReader_log", "Could not get versionCode:" + e);
            }
        }
        return -1;
    }

    /**
     * 解析插件URL获得需要加载的插件信息
     */
    public static String[] parseUrl(String url) {
        // Returns null for an empty or unparsable URL and for schemes other than http, https,
        // plugin and page.
        String[] outPut = null;
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri;
        String scheme;
        try {
            uri = Uri.parse(url);
            scheme = uri.getScheme();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (SCHEME_HTTP.equalsIgnoreCase(scheme) || SCHEME_HTTPS.equalsIgnoreCase(scheme)) {
            outPut = parseHttpUrl(url, uri);
        } else if (SCHEME_PLUGIN.equalsIgnoreCase(scheme)) {
            outPut = parsePluginUrl(url, uri);
        } else if (SCHEME_PAGE.equalsIgnoreCase(scheme)) {
            outPut = parsePageUrl(url, uri);
        }

        return outPut;
    }

    /**
     * 解析插件URL获得需要加载的插件信息
     *
     * @return {插件名称, 插件版本号, 插件内页面名称, 额外数据}
     */
    private static String[] parsePluginUrl(String url, Uri uri) {
        try {
            String pluginName = uri.getAuthority();
            int pluginVersionCode = uri.getPort();
            String uristr = uri.getPath();
            String keypar = uri.getQueryParameter("key");
            String pageName;
            // Drops the leading slash, so a path of "/Page" becomes "Page".
            if (uristr.length() > 0) {
                pageName = uristr.substring(1, uristr.length());
            } else {
                pageName = "";
            }
            WebDiffProvider plugin = null;
            // The name match is exact and case-sensitive. plugin stays null when no handler
            // matches.
            for (WebDiffProvider handler : PLUGIN_HANDLERS) {
                if (handler.getPluginName().equals(pluginName)) {
                    plugin = handler;
                    break;
                }
            }
            String pluginVersion;
            // A missing or non-positive port falls back to the matching handler's version, or "0"
            // when no handler matches.
            if (pluginVersionCode <= DEFAULT_PORT) {
                pluginVersion = plugin != null ? plugin.getVersion() : String.valueOf(DEFAULT_PORT);
            } else {
                pluginVersion = String.valueOf(pluginVersionCode);
            }
            String[] outputs;
            // A key query of ch_readClub_detail with an app version code of 660 or more forces the
            // ClubDetailFragment page with an empty extra, whatever the path.
            if (getAppVersionCode() >= 660 && "ch_readClub_detail".equals(keypar)) {
                outputs = new String[]{pluginName, pluginVersion, "ClubDetailFragment", ""};
            } else if (plugin != null && plugin.getPluginName().equals("pluginwebdiff_bookstore")
                    && "BookStoreFragment".equals(pageName)) {
                // The bookstore page is delegated to its handler with whatever checkRule returns.
                // Here the priority need not be positive.
                outputs = plugin.getPluginInfo(url, uri, plugin.checkRule(url, uri));
            } else {
                // For every other plugin URL the extra slot is null.
                outputs = new String[]{pluginName, pluginVersion, pageName, null};
            }
            return outputs;
        } catch (Exception e) {
            // Any failure while reading the URL gives null instead of a partial array.
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Follows the same rules as parsePluginUrl but builds a PluginHolder with the version as a
     * double. A non-numeric handler version makes parseDouble throw, which is caught, so null is
     * returned.
     */
    private static PluginHolder buildPluginHolder(String url, Uri uri, Bundle arguments) {
        PluginHolder holder = null;
        try {
            String pluginName = uri.getAuthority();
            int pluginVersionCode = uri.getPort();
            String uristr = uri.getPath();
            String keypar = uri.getQueryParameter("key");
            double pluginVersion;
            String pageName;
            if (uristr.length() > 0) {
                pageName = uristr.substring(1, uristr.length());
            } else {
                pageName = "";
            }
            WebDiffProvider plugin = null;
            for (WebDiffProvider handler : PLUGIN_HANDLERS) {
                if (handler.getPluginName().equals(pluginName)) {
                    plugin = handler;
                    break;
                }
            }
            if (pluginVersionCode <= DEFAULT_PORT) {
                String def = plugin != null ? plugin.getVersion() : String.valueOf(DEFAULT_PORT);
                pluginVersion = Double.parseDouble(def);
            } else {
                pluginVersion = Double.parseDouble(String.valueOf(pluginVersionCode));
            }
            if (getAppVersionCode() >= 660 && "ch_readClub_detail".equals(keypar)) {
                holder = new PluginHolder();
                holder.mPluginId = pluginName;
                holder.mPluginVersion = pluginVersion;
                holder.mPageName = "ClubDetailFragment";
                holder.bundle = arguments;
            } else if (plugin != null && plugin.getPluginName().equals("pluginwebdiff_bookstore")
                    && "BookStoreFragment".equals(pageName)) {
                holder = plugin.createHolder(url, uri, arguments, plugin.checkRule(url, uri));
            } else {
                holder = new PluginHolder();
                holder.mPluginId = pluginName;
                holder.mPluginVersion = pluginVersion;
                holder.mPageName = pageName;
                holder.bundle = arguments;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return holder;
    }

    /**
     * Returns the first handler's holder whose checkRule is positive, passing that priority on.
     */
    private static PluginHolder matchHolder(String url, Uri uri, Bundle arguments) {
        if (TextUtils.isEmpty(url) || uri == null)
            return null;
        int r;
        for (WebDiffProvider handler : PLUGIN_HANDLERS) {
            if ((r = handler.checkRule(url, uri)) > 0) {
                return handler.createHolder(url, uri, arguments, r);
            }
        }
        return null;
    }

    /**
     * Handler rules are tried first even for plugin URLs. Direct plugin parsing is only the
     * fallback, and any other scheme without a handler match gives null.
     */
    public static PluginHolder resolve(String url, Bundle arguments) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            PluginHolder holder = matchHolder(url, uri, arguments);
            if (holder == null && SCHEME_PLUGIN.equalsIgnoreCase(scheme))
                holder = buildPluginHolder(url, uri, arguments);
            return holder;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解析http(s) URL获得需要加载的插件信息
     *
     * @return {插件名称, 插件版本号, 插件内页面名称, 额外数据}
     */
    private static String[] parseHttpUrl(String url, Uri uri) {
        // Only handler rules can claim http and https URLs. When none gives a positive priority
        // the result is null.
        for (WebDiffProvider handler : PLUGIN_HANDLERS) {
            int priority = handler.checkRule(url, uri);
            if (priority > 0) {
                return handler.getPluginInfo(url, uri, priority);
            }
        }
        return null;
    }

    // page协议不返回插件信息
    private static String[] parsePageUrl(String url, Uri uri) {
        String uristr = uri.getPath();
        if (uristr.length() > 0) {
            uristr.substring(1, uristr.length());
        }
        return null;
    }
}
