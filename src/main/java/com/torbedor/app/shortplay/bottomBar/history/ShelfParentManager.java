/*
 * Answers shelf and history list queries with fixed results: a count of zero for either flag
 * value, and a null item for any position.
 */
package com.torbedor.app.shortplay.bottomBar.history;

import com.torbedor.iReader.bookshelf.manager.BookshelfManager;

public class ShelfParentManager {
    public int getCount(boolean isShelf) {
        return 0;
    }

    public BookshelfManager.HistoryItem getBean(int position, boolean isShelf) {
        return null;
    }
}
