package com.torbedor.iReader.plugin;

/**
 * 朗读引擎插件。未安装时加载主类会告知需要下载。
 */
public class TtsPlugin extends PluginBase {

    public TtsPlugin(String name) {
        super(name);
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
