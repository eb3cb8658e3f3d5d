/*
 * Dictionary plugin type that PluginFactory creates for its name; all of its behaviour comes from
 * DictPluginBase.
 */
package com.torbedor.iReader.plugin;

/**
 * 旧版词典插件 plugin_dict
 */
public class DictPlugin extends DictPluginBase {

    public DictPlugin(String name) {
        super(name);
    }
}
