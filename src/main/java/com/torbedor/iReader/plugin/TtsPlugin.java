/*
 * Reports the speech engine plugin as installed, using a built-in fallback description when none
 * exists. It loads the plugin's main class through the host app's class loader and reports
 * progress to a listener.
 */
package com.torbedor.iReader.plugin;

/**
 * 朗读引擎插件。引擎随主程序带着（系统朗读的替身 SystemTtsPlay），所以总算已安装，主类就是它；
 * 未安装时加载主类会告知需要下载。
 */
public class TtsPlugin extends PluginBase {

    /** 随主程序带着的朗读引擎 */
    public static final String BUILT_IN_MAIN_CLASS = "com.torbedor.iReader.Plug.Tts.SystemTtsPlay";
    /** 播放页要求的最低插件版本（TtsPlayerPresenter.MIN_PLUGIN_VERSION） */
    public static final double BUILT_IN_VERSION = 42.0;

    public TtsPlugin(String name) {
        super(name);
    }

    /**
     * 目录里装过插件时用它的描述，否则是随主程序带着的引擎
     */
    @Override
    public PluginMeta getInstalledMeta() {
        PluginMeta meta = super.getInstalledMeta();
        // A null description means no plugin was unpacked into its directory. The built-in
        // description at version 42.0 is returned instead, so this override never returns null.
        if (meta == null) {
            meta = new PluginMeta();
            meta.version = BUILT_IN_VERSION;
            meta.mainClass = BUILT_IN_MAIN_CLASS;
            meta.otherInfo = "";
        }
        return meta;
    }

    /**
     * 加载插件主类：未安装告知需要下载，已安装用主程序的类加载器加载主类
     */
    public void loadMainClass(PlatForm platform, PluginLoadListener listener) {
        if (!isInstall(0, true)) {
            listener.onNeedDownload();
            return;
        }
        listener.onStart();
        // onFinish comes before the outcome callback in both branches, whether the class loaded or
        // the lookup threw and the listener is told to install.
        try {
            Class<?> clazz = platform.getAPPContext().getClassLoader().loadClass(getPluginMeta().mainClass);
            listener.onFinish();
            listener.onLoaded(clazz);
        } catch (Exception e) {
            listener.onFinish();
            listener.onNeedInstall();
        }
    }
}
