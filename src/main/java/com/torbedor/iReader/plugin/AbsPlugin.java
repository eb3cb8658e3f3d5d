/*
 * Describes a plugin by name and reads its install state from a JSON meta file in the directory
 * that PluginUtil.getPlugDir gives for that name. Every query re-reads the file through
 * getInstalledMeta, so install state, version and update checks reflect the disk at the moment of
 * the call and nothing is cached between calls.
 */
package com.torbedor.iReader.plugin;

import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

/**
 * 一个插件。插件目录下有 plugin.meta（JSON：version、mainClass、otherInfo）才算已安装。
 */
public abstract class AbsPlugin {

    public static final String META_FILE = "plugin.meta";

    /**
     * 插件描述
     */
    public static class PluginMeta {
        public double version;
        public String mainClass;
        public String otherInfo;

        public double getVersion() {
            return version;
        }
    }

    protected final String mName;

    public AbsPlugin(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * 已安装且版本不低于 minVersion
     *
     * @param checkFiles 为 true 时还要求插件的主类已写明
     */
    public boolean isInstall(double minVersion, boolean checkFiles) {
        PluginMeta meta = getInstalledMeta();
        // A missing or unreadable meta file counts as not installed. A file without a version
        // parses as version 0, so it passes only when minVersion is 0 or less.
        if (meta == null || meta.version < minVersion) {
            return false;
        }
        return !checkFiles || meta.mainClass != null;
    }

    /** 已安装版本，未安装为 0 */
    public double getCurrVersion() {
        PluginMeta meta = getInstalledMeta();
        return meta == null ? 0 : meta.version;
    }

    /** 已安装且 serverVersion 更新 */
    public boolean hasUpdate(double serverVersion) {
        // An update needs an installed plugin first, because with nothing installed getCurrVersion
        // is 0 and any positive server version would look newer.
        return isInstall(0, false) && serverVersion > getCurrVersion();
    }

    public PluginMeta getPluginMeta() {
        return getInstalledMeta();
    }

    /**
     * 读取已安装插件的描述，未安装时为 null
     */
    public PluginMeta getInstalledMeta() {
        // The file name is appended to the directory string as is, with no separator added.
        String path = PluginUtil.getPlugDir(mName) + META_FILE;
        if (!FILE.isExist(path)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(FILE.read(path));
            PluginMeta meta = new PluginMeta();
            meta.version = json.optDouble("version", 0);
            // A missing mainClass stays null, which isInstall treats as not installed when
            // checkFiles is true.
            meta.mainClass = json.optString("mainClass", null);
            meta.otherInfo = json.optString("otherInfo", "");
            return meta;
        } catch (Exception e) {
            // Malformed JSON or a read failure is logged and handled like an absent plugin.
            LOG.e("AbsPlugin", e);
            return null;
        }
    }
}
