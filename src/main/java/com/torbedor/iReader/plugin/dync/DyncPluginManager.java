/*
 * A process-wide registry of installed plugin versions keyed by plugin id. Nothing in this class
 * fills the map, so callers receive an empty map.
 */
package com.torbedor.iReader.plugin.dync;

import java.util.HashMap;

/**
 * 已安装的动态插件。本程序不带插件，列表为空。
 */
public class DyncPluginManager {

    private static final DyncPluginManager INSTANCE = new DyncPluginManager();

    private final HashMap<String, Double> mPluginVersions = new HashMap<>();

    private DyncPluginManager() {
    }

    public static DyncPluginManager getInstance() {
        return INSTANCE;
    }

    /**
     * 插件id -> 已安装版本
     */
    public HashMap<String, Double> getPluginVersions() {
        // A copy is returned so callers cannot change the registry's own map.
        return new HashMap<>(mPluginVersions);
    }
}
