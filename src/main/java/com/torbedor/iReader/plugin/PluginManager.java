/*
 * Tracks diff plugins by id in two static maps. Installed manifests sit in a ConcurrentHashMap,
 * and loaded manifests sit in a HashMap guarded by synchronizing on the map itself. Loading copies
 * an entry from the installed map into the loaded map, so a plugin can only become loaded once it
 * is installed. This class never puts into the installed map, so its queries report nothing
 * installed and version 0. The getters hand out copies, so callers cannot change either map.
 */
package com.torbedor.iReader.plugin;

import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 差分插件（书城、公共组件、广告、PDF 等）的管理。本程序不带插件：没有已安装、已加载或内置的插件。
 */
public class PluginManager {

    private static final String TAG = "PluginManager";

    private static final ConcurrentHashMap<String, Plug_Manifest> sInstalled = new ConcurrentHashMap<>();
    /**
     * Plain HashMap, so every access to it synchronizes on the map itself.
     */
    private static final HashMap<String, Plug_Manifest> sLoaded = new HashMap<>();

    public static boolean isInstall(String pluginId) {
        return sInstalled.containsKey(pluginId);
    }

    public static boolean isLoaded(String pluginId) {
        synchronized (sLoaded) {
            return sLoaded.containsKey(pluginId);
        }
    }

    /** 已安装的版本，未安装为 0 */
    public static double getPluginVersion(String pluginId) {
        Plug_Manifest manifest = sInstalled.get(pluginId);
        return manifest == null ? 0 : manifest.getVersion();
    }

    public static String getBookStoreVersion() {
        // The version is a double, so its text has a decimal part; for example, not installed
        // gives 0.0.
        return String.valueOf(getPluginVersion("pluginwebdiff_djbookstore"));
    }

    public static ConcurrentHashMap<String, Plug_Manifest> getInstalledPlugin() {
        // Returns a copy, so changes made by the caller do not reach the registry.
        return new ConcurrentHashMap<>(sInstalled);
    }

    public static HashMap<String, Plug_Manifest> getLoadedDiffPlugin() {
        synchronized (sLoaded) {
            return new HashMap<>(sLoaded);
        }
    }

    /** 安装包里内置的插件：id -> 版本 */
    public static HashMap<String, Double> getDefaultPlugin() {
        return new HashMap<>();
    }

    /** 内置插件的 JSON（id -> 版本），没有内置插件时为 null */
    public static JSONObject getDefaultPluginJson() {
        HashMap<String, Double> defaults = getDefaultPlugin();
        // An empty map gives null rather than an empty JSON object, so callers must check for
        // null.
        if (defaults.isEmpty()) {
            return null;
        }
        return new JSONObject(defaults);
    }

    /**
     * 加载已安装的差分插件；未安装时什么也不加载
     */
    public static boolean loadDiffPlugin(String pluginId) {
        Plug_Manifest manifest = sInstalled.get(pluginId);
        if (manifest == null) {
            LOG.D(TAG, "plugin not installed: " + pluginId);
            return false;
        }
        synchronized (sLoaded) {
            // Loading an id that is already loaded just replaces its entry with the manifest that
            // is installed now.
            sLoaded.put(pluginId, manifest);
        }
        return true;
    }

    public static boolean loadLastVersionDiffPlugin(String pluginId) {
        // Same as loadDiffPlugin, since only one installed manifest per id is kept.
        return loadDiffPlugin(pluginId);
    }

    /** 预先加载插件的 dex；未安装时不做 */
    public static void preLoadDexFile(String pluginId) {
        // Only logs when the plugin is missing; an installed plugin gets no work here either.
        if (!isInstall(pluginId)) {
            LOG.D(TAG, "no dex to preload: " + pluginId);
        }
    }

    /**
     * 安装下载好的广告插件；没有广告插件时不装
     *
     * @param from 冷启动或热启动
     */
    public static void installAdPlugin(String from) {
        LOG.D(TAG, from + " no ad plugin to install");
    }
}
