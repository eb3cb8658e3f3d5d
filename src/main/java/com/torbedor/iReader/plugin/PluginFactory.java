/*
 * Maps a plugin name to its plugin class and opens the search page through DynamicPluginLauncher.
 * Every launchSearchPlugin overload ends in the Bundle version, which adds the jump source and
 * launches.
 */
package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;

/**
 * 按名称创建插件对象，打开搜索页
 */
public class PluginFactory {

    /** 搜索页 */
    public static final String SEARCH_URL = "plugin://pluginweb_djsearch/SearchFragment";

    public static AbsPlugin createPlugin(String name) {
        // A null name yields null rather than a plain plugin.
        if (name == null) {
            return null;
        }
        switch (name) {
            case "plugin_tts":
                return new TtsPlugin(name);
            case "plugin_dict":
                return new DictPlugin(name);
            case "plugin_dict2":
                return new DictPlugin2(name);
            // Any other name, including the empty string, gets a PluginBase.
            default:
                return new PluginBase(name);
        }
    }

    public static void launchSearchPlugin(Activity activity, int jumpSource) {
        launchSearchPlugin(activity, jumpSource, null);
    }

    public static void launchSearchPlugin(Activity activity, int jumpSource, String keyWord) {
        Bundle bundle = new Bundle();
        // A null keyword leaves search_key out of the bundle instead of storing null.
        if (keyWord != null) {
            bundle.putString("search_key", keyWord);
        }
        launchSearchPlugin(activity, bundle, jumpSource);
    }

    public static void launchSearchPlugin(Activity activity, Bundle bundle, int jumpSource) {
        // A bundle passed in by the caller is written into directly, so any jumpSource entry it
        // already had is overwritten.
        Bundle args = bundle == null ? new Bundle() : bundle;
        args.putInt("jumpSource", jumpSource);
        DynamicPluginLauncher.launch(activity, SEARCH_URL, args);
    }
}
