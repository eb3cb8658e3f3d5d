/*
 * A single eagerly created instance with no state. Its update only starts the plugin download
 * through TtsPluginDownloader.
 */
package com.torbedor.iReader.read.TtsNew.utils;

/**
 * 朗读插件有新版时，交给插件下载器去下
 */
public class TtsPluginUpdater {

    private static final TtsPluginUpdater INSTANCE = new TtsPluginUpdater();

    public static TtsPluginUpdater getInstance() {
        return INSTANCE;
    }

    public void update() {
        TtsPluginDownloader.getInstance().startPluginDownload();
    }
}
