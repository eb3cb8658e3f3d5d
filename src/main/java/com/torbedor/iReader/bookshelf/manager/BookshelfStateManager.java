/*
 * Answers whether a book id string is on the shelf, reloading the shelf first when it has never
 * loaded or was marked changed.
 */
package com.torbedor.iReader.bookshelf.manager;

/**
 * 书是否已在书架上（按 bookId 查书架数据）
 */
public final class BookshelfStateManager {

    private static volatile BookshelfStateManager instance;

    private BookshelfStateManager() {
    }

    public static BookshelfStateManager getInstance() {
        if (instance == null) {
            synchronized (BookshelfStateManager.class) {
                if (instance == null) {
                    instance = new BookshelfStateManager();
                }
            }
        }
        return instance;
    }

    public boolean containsBook(String bookId) {
        int id;
        try {
            // A non-numeric or null id returns false before any reload; for example, "12a" gives
            // false.
            id = Integer.parseInt(bookId);
        } catch (NumberFormatException e) {
            return false;
        }
        BookshelfManager manager = BookshelfManager.getInstance();
        if (!manager.isReady() || manager.isDataChanged()) {
            // The reload runs on the caller's thread and reads the shelf tables.
            manager.notifyDataSetChanged();
        }
        return manager.getBookById(id) != null;
    }
}
