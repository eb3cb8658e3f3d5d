/*
 * Static helpers for short dramas: switching the home page to the drama tab, opening a drama there
 * with its episode and progress in a Bundle, reading watch progress from drama history, and adding
 * or looking up dramas on the shelf. Shelf inserts go through the database and then notify
 * BookshelfManager. Lookups walk the manager's items one by one with getBean.
 */
package com.torbedor.iReader.bookshelf.coldread;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.DramaHolder;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.bookshelf.manager.DramaDataHelper;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

/**
 * 短剧相关入口：短剧 SDK 初始化、追剧（加入书架的短剧）、观看进度、打开短剧页。
 */
public final class ShortPlayUtil {

    public static final ShortPlayUtil INSTANCE = new ShortPlayUtil();

    private static final String TAG = "ShortPlayUtil";
    /** 首页底导里短剧的位置 */
    private static final int TAB_SHORT_PLAY = 5;
    /** dramaitem 中书架短剧的类型 */
    private static final int SHELF_ITEM_TYPE_DRAMA = 7;

    private static boolean sdkInited;

    private ShortPlayUtil() {
    }

    /**
     * 短剧 SDK 初始化；没有 SDK 时只记一次
     */
    public static synchronized void initDouyinSdk() {
        // The method is synchronized and sets the flag first, so the message is logged once per
        // process however many threads call.
        if (sdkInited) {
            return;
        }
        sdkInited = true;
        LOG.I(TAG, "short play sdk not installed");
    }

    /**
     * 切到首页短剧底导
     */
    public static void jumpToShortPlayChannel(Activity activity) {
        PluginRely.jumpToMainPage(activity, TAB_SHORT_PLAY);
    }

    /**
     * 打开短剧：切到短剧底导并带上要播的剧集
     */
    public static void openShortPlayer(String playId, int chapIndex, int playSourceType, long progress, boolean fromShelf, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("playId", playId);
        bundle.putInt("chapIndex", chapIndex);
        bundle.putInt("playSourceType", playSourceType);
        bundle.putLong("progress", progress);
        bundle.putBoolean("fromShelf", fromShelf);
        bundle.putString("name", name);
        // Opens from whatever activity APP reports as current, unlike jumpToShortPlayChannel,
        // which takes one from the caller.
        PluginRely.jumpToMainPage(APP.getCurrActivity(), bundle, TAB_SHORT_PLAY);
    }

    /**
     * 看剧历史中的观看进度（毫秒），没有时为 -1
     */
    public static long getDramaWatchProgress(long playId) {
        DramaDataHelper.DramaHistoryData data = DramaDataHelper.INSTANCE.queryDramaHistoryData(playId);
        // -1 marks no history, so callers can tell it apart from a progress of 0.
        return data == null ? -1 : data.getWatchProgress();
    }

    /**
     * 追剧：放到书架短剧的最前面
     */
    public static void addShortPlayToShelf(DramaHolder holder) {
        if (holder == null) {
            return;
        }
        // One less than the current first order puts the new drama ahead of the rest: if the first
        // drama has order 3, this one gets 2.
        int order = DBAdapter.getInstance().queryDramaFirstOrder() - 1;
        DBAdapter.getInstance().insertDrama(holder, order, SHELF_ITEM_TYPE_DRAMA);
        BookshelfManager.getInstance().onDataChanged();
    }

    /**
     * 追剧后同步到服务端；没有对应接口，只在本地记录
     */
    public static void requestCollectAsync(String playId) {
        LOG.I(TAG, "collect " + playId);
    }

    public static boolean isExistInShortPlayShelf(String playId) {
        // When the manager isn't ready it is asked to refresh before counting.
        if (!BookshelfManager.getInstance().isReady()) {
            BookshelfManager.getInstance().notifyDataSetChanged();
        }
        int count = BookshelfManager.getInstance().getCount(false);
        for (int i = 0; i < count; i++) {
            BookshelfManager.HistoryItem item = BookshelfManager.getInstance().getBean(i, false);
            // The numeric playId is compared as text, so the argument must be a plain decimal
            // number: 7 matches "7" but not "007", and null matches nothing.
            if (item != null && item.book != null && String.valueOf(item.book.getPlayId()).equals(playId)) {
                return true;
            }
        }
        return false;
    }
}
