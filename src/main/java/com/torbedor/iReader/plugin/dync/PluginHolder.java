/*
 * Plain data carrier. DynamicPluginLauncher reads the plugin id and version from it.
 */
package com.torbedor.iReader.plugin.dync;

import android.os.Bundle;

/**
 * 一次插件页面请求的信息：插件id、版本、插件内页面名称和参数
 */
public class PluginHolder {
    public String mPluginId;
    public double mPluginVersion;
    public String mPageName;
    public Bundle bundle;
}
