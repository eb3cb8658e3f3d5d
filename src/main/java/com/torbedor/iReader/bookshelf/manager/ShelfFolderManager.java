package com.torbedor.iReader.bookshelf.manager;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;

/**
 * 把打开过的在线书放上书架；限免书的 id 列表（逗号分隔，存在 SP 中）用于书架曝光埋点。
 */
public final class ShelfFolderManager {

    public static final String KEY_LIMITED_FREE_IDS = "shelf_limited_free_ids";

    private static volatile ShelfFolderManager instance;

    private ShelfFolderManager() {
    }

    public static ShelfFolderManager getInstance() {
        if (instance == null) {
            synchronized (ShelfFolderManager.class) {
                if (instance == null) {
                    instance = new ShelfFolderManager();
                }
            }
        }
        return instance;
    }

    public void addBook(String bookId) {
        try {
            int id = Integer.parseInt(bookId);
            if (id > 0) {
                PluginRely.addToBookShelf(id);
                BookshelfManager.getInstance().onDataChanged();
            }
        } catch (NumberFormatException e) {
            LOG.e(e);
        }
    }

    public boolean isLimitedFree(String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return false;
        }
        String ids = SPHelper.getInstance().getString(KEY_LIMITED_FREE_IDS, "");
        for (String id : ids.split(",")) {
            if (bookId.equals(id.trim())) {
                return true;
            }
        }
        return false;
    }
}
