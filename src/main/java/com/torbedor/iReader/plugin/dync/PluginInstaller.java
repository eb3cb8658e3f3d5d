/*
 * Singleton that answers plugin queries. Every plugin reads as not installed, and a lookup is
 * answered by a broadcast rather than a return value.
 */
package com.torbedor.iReader.plugin.dync;

import android.content.Intent;

import com.torbedor.iReader.idea.ActionManager;

/**
 * 插件的下载、安装与启动。本程序不带插件：查询结果总是“未安装”，并以 action_plugin_info 通知加载页。
 */
public class PluginInstaller {

    /** 插件未安装 */
    public static final int STATE_NOT_INSTALLED = 0;
    /** 插件已安装 */
    public static final int STATE_INSTALLED = 3;

    private static final PluginInstaller INSTANCE = new PluginInstaller();

    private PluginInstaller() {
    }

    public static PluginInstaller getInstance() {
        return INSTANCE;
    }

    /**
     * The state is the same for every id, so STATE_INSTALLED is never returned here.
     */
    public int getPluginState(String pluginId) {
        return STATE_NOT_INSTALLED;
    }

    /**
     * 查询插件信息；没有可用的插件时广播 noPlugin。
     */
    public void loadPlugin(String pluginId, double pluginVersion, boolean force) {
        Intent intent = new Intent(ActionManager.ACTION_PLUGIN_INFO);
        // A null id is replaced so that the extra is always a non-null string.
        intent.putExtra("pluginId", pluginId == null ? "" : pluginId);
        intent.putExtra("pluginVersion", pluginVersion);
        // The broadcast reports failure with noPlugin set, whatever id and version were asked for.
        intent.putExtra("actionSuccess", false);
        intent.putExtra("noPlugin", true);
        ActionManager.sendBroadcast(intent);
    }

    /**
     * 启动已安装的插件；未安装时不做任何事。
     */
    public boolean startPlugin(String pluginId) {
        // True only when the plugin reads as installed. No start action is taken here.
        return getPluginState(pluginId) == STATE_INSTALLED;
    }
}
