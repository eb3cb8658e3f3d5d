package com.dj.cihuai.db;

import java.util.List;

/**
 * The idea details kept per page of a book; pages leaving the reading window are dropped.
 */
public class IdeaDetailDao {

    private static final IdeaDetailDao sInstance = new IdeaDetailDao();

    public static IdeaDetailDao getInstance() {
        return sInstance;
    }

    public synchronized void deletePages(int bookId, List<Integer> pages) {
        if (pages == null) {
            return;
        }
        for (Integer page : pages) {
            CacheDbHelper.getInstance().getWritableDatabase().delete(CacheDbHelper.TABLE_IDEA_DETAIL,
                    "book_id=? AND page_index=?", new String[]{String.valueOf(bookId), String.valueOf(page)});
        }
    }
}
