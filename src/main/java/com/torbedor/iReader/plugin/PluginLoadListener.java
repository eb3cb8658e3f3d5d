/*
 * Callback interface with hooks for the start and end of loading a plugin's main class and methods
 * for its possible outcomes; onLoaded receives the loaded Class.
 */
package com.torbedor.iReader.plugin;

/**
 * 插件主类加载过程的回调
 */
public interface PluginLoadListener {
    void onStart();

    void onFinish();

    /** 插件未下载 */
    void onNeedDownload();

    /** 插件需要升级 */
    void onNeedUpdate();

    /** 插件已下载未安装 */
    void onNeedInstall();

    void onLoaded(Class<?> clazz);

    void onCancel();
}
