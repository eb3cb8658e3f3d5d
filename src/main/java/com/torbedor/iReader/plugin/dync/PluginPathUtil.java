/*
 * Gives the root path of a plugin's pages by asking DynamicPluginLauncher.
 */
package com.torbedor.iReader.plugin.dync;

/**
 * 插件页面路径
 */
public class PluginPathUtil {

    /**
     * 插件的根路径，页面名接在 "/" 之后，例如 plugin://pluginwebdiff_djbookstore/BookCategoryFragment
     */
    public static String getPluginPath(String pluginId) {
        return DynamicPluginLauncher.getPluginPath(pluginId);
    }
}
