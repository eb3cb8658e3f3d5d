/*
 * Reads stored startup navigation choices from SharedPreferences, maps legacy bottom-bar indexes
 * to page keys, and looks up a page's position in the server bottom-bar list held by
 * BarConfigManager.
 */
package com.torbedor.iReader.bookshelf.manager;

import com.torbedor.iReader.DB.SPHelper;

import java.util.HashMap;
import java.util.List;

/**
 * 底部导航的承接：启动时默认停在哪个底导、哪个频道（SP 中记录的上次位置），
 * 以及旧版底导序号到页面名的对应。
 */
public final class NaviManager {

    public static final NaviManager INSTANCE = new NaviManager();

    /** 投放承接 key 到频道 key */
    public static HashMap<String, String> channelMap = new HashMap<String, String>();
    /** 频道 key 到顶部频道名 */
    public static HashMap<String, String> titleMap = new HashMap<String, String>();

    private static final String KEY_DEFAULT_POSITION = "navi_default_position";
    private static final String KEY_DEFAULT_BAR = "navi_default_bar";
    private static final String KEY_CHANNEL = "navi_channel_key";
    /** 书城所在的底导位置 */
    private static final int POSITION_STORE = 1;
    /** 旧版底导的页面顺序 */
    private static final String[] LEGACY_TABS = {"bookshelf", "bookstore", "welfare", "category", "mine", "shortplayer"};

    private NaviManager() {
    }

    public int getDefaultPosition() {
        // Defaults to POSITION_STORE, which is 1, when nothing is stored.
        return SPHelper.getInstance().getInt(KEY_DEFAULT_POSITION, POSITION_STORE);
    }

    public String getChannelKey() {
        return SPHelper.getInstance().getString(KEY_CHANNEL, "");
    }

    private String getDefaultBar() {
        // Falls back to bookstore, so when nothing is stored defaultBarIsStore is true and
        // defaultBarIsDrama is false.
        return SPHelper.getInstance().getString(KEY_DEFAULT_BAR, "bookstore");
    }

    public boolean defaultBarIsStore() {
        return "bookstore".equals(getDefaultBar());
    }

    public boolean defaultBarIsDrama() {
        return "shortplayer".equals(getDefaultBar());
    }

    public String getNaviByOldIndex(int oldIndex) {
        // Out-of-range indexes give null; for example, 3 gives category and 6 gives null.
        if (oldIndex < 0 || oldIndex >= LEGACY_TABS.length) {
            return null;
        }
        return LEGACY_TABS[oldIndex];
    }

    /**
     * 页面在下发底导中的位置，没有下发配置或不在其中时为 -1
     */
    public int getIndexByTabName(String name) {
        // Validity is checked first, which also guarantees that the list and each of its entries
        // are non-null for the loop below.
        if (name == null || !BarConfigManager.INSTANCE.isGlobalConfigValid()) {
            return -1;
        }
        List<BarConfigBean> list = BarConfigManager.INSTANCE.getGlobalBarList();
        for (BarConfigBean bean : list) {
            // Matches on title, the field that holds the page key, and returns the entry's stored
            // index rather than its list position.
            if (name.equals(bean.getTitle())) {
                return bean.getIndex();
            }
        }
        return -1;
    }

    /**
     * 底导建好后刷新底导配置（读出最新缓存的下发配置）
     */
    public void requestNaviBottomBarData() {
        // Passes null for the context, which initializeConfig does not use.
        BarConfigManager.INSTANCE.initializeConfig(null);
    }
}
