/*
 * Turns a bottom-tab name into a main-page tab index and asks PluginRely to jump there. The name
 * comes either from an argument or from an intent's "tabName" extra or "tab" URI query parameter.
 * An unknown or missing name maps to -1, and every public entry point treats -1 as "do nothing".
 */
package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * 按页面名切到首页底导（bookshelf、bookstore、welfare、category、mine、shortplayer），
 * 以及处理带 tab 参数的启动 intent。
 */
public final class BookshelfNavigator {

    private static final String EXTRA_TAB = "tabName";
    private static final String QUERY_TAB = "tab";
    /**
     * Position in this array is the old index handed to MainTabConfig.toNewTabIndex, so reordering
     * entries changes where each name lands; "welfare", for example, is position 2 before
     * conversion.
     */
    private static final String[] TABS = {"bookshelf", "bookstore", "welfare", "category", "mine", "shortplayer"};

    private BookshelfNavigator() {
    }

    private static int getTabIndex(String tabName) {
        for (int i = 0; i < TABS.length; i++) {
            if (TABS[i].equals(tabName)) {
                return MainTabConfig.toNewTabIndex(i);
            }
        }
        // Null names also end here, because String.equals(null) returns false for every entry.
        return -1;
    }

    private static String getTabName(Intent intent) {
        if (intent == null) {
            return null;
        }
        String tab = intent.getStringExtra(EXTRA_TAB);
        // The extra wins; the URI query is read only when the extra is null or empty, and only for
        // hierarchical URIs, because Uri.getQueryParameter throws on opaque ones.
        if (TextUtils.isEmpty(tab)) {
            Uri data = intent.getData();
            if (data != null && data.isHierarchical()) {
                tab = data.getQueryParameter(QUERY_TAB);
            }
        }
        return tab;
    }

    public static boolean shouldHandleIntent(Intent intent) {
        return getTabIndex(getTabName(intent)) != -1;
    }

    /**
     * intent 指定了底导时切过去
     */
    public static void navigate(Activity activity, Intent intent) {
        String tab = getTabName(intent);
        if (getTabIndex(tab) != -1) {
            // The intent cannot be null here, since a null intent yields a null tab and index -1;
            // its whole extras bundle is forwarded to the main page.
            openTabWithBundle(activity, tab, intent.getExtras());
        }
    }

    public static void openTab(Activity activity, String tabName) {
        openTabWithBundle(activity, tabName, null);
    }

    public static void openMainTab(Activity activity, String tabName) {
        openTab(activity, tabName);
    }

    public static void openTabWithBundle(Activity activity, String tabName, Bundle bundle) {
        int index = getTabIndex(tabName);
        // A null activity or an unrecognised tab is a silent no-op.
        if (activity == null || index == -1) {
            return;
        }
        PluginRely.jumpToMainPage(activity, bundle, index);
    }
}
