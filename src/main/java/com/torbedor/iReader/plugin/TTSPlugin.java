/*
 * Adds nothing to TtsPlugin, so the older entry name behaves exactly the same.
 */
package com.torbedor.iReader.plugin;

/**
 * 旧版朗读插件的入口，与 TtsPlugin 是同一个插件
 */
public class TTSPlugin extends TtsPlugin {

    public TTSPlugin(String name) {
        super(name);
    }
}
