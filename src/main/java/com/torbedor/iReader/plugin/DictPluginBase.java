/*
 * Shared base for both dictionary plugin types; it only passes the name on to PluginBase.
 */
package com.torbedor.iReader.plugin;

/**
 * 词典插件
 */
public class DictPluginBase extends PluginBase {

    public DictPluginBase(String name) {
        super(name);
    }
}
