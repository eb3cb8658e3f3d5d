/*
 * Newer dictionary plugin type that adds a server-version check and a dictionary accessor on top
 * of DictPluginBase.
 */
package com.torbedor.iReader.plugin;

/**
 * 新版词典插件 plugin_dict2
 */
public class DictPlugin2 extends DictPluginBase {

    public DictPlugin2(String name) {
        super(name);
    }

    /** 服务端版本比已安装的新 */
    public boolean needsUpdate(double serverVersion) {
        // Unlike AbsPlugin.hasUpdate, this does not require an installed plugin: with none
        // installed the current version is 0, so any positive server version counts.
        return serverVersion > getCurrVersion();
    }

    /**
     * 插件提供的词典；本程序不带词典插件，为 null
     */
    public PluginRely.IDict getDict() {
        return null;
    }
}
