package com.torbedor.iReader.plugin;

/**
 * 旧版朗读插件的入口
 */
public class TTSPlugin extends PluginBase {

    public TTSPlugin(String name) {
        super(name);
    }
}
