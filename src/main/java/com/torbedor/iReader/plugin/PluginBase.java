/*
 * Concrete plugin with no extra behaviour; PluginFactory returns it for any name it does not map
 * to a special type.
 */
package com.torbedor.iReader.plugin;

/**
 * 按名称区分的普通插件
 */
public class PluginBase extends AbsPlugin {

    public PluginBase(String name) {
        super(name);
    }
}
