/*
 * Eager singleton reached through getInstance. installDownloaded ignores the download info and
 * delegates to tryInstall, which only logs the plugin name and reports failure. So every install
 * path here returns false, and plugin state on disk is never changed by this class.
 */
package com.torbedor.iReader.plugin;

import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.tools.LOG;

/**
 * 插件安装。本程序不安装插件：安装总是不成功，插件保持未安装，调用方走自己的后备流程。
 */
public class PluginHelper {

    private static final PluginHelper INSTANCE = new PluginHelper();

    private PluginHelper() {
    }

    public static PluginHelper getInstance() {
        return INSTANCE;
    }

    /** 没有安装在进行 */
    public boolean isUpdating(AbsPlugin plugin) {
        return false;
    }

    /**
     * 试着安装已下载的插件包；不安装插件，返回 false
     */
    public boolean tryInstall(AbsPlugin plugin) {
        // A null plugin logs an empty name instead of throwing.
        LOG.D("PluginHelper", "plugins are not installed: " + (plugin == null ? "" : plugin.getName()));
        return false;
    }

    public boolean installDownloaded(AbsPlugin plugin, FileDownloadInfor info) {
        return tryInstall(plugin);
    }
}
