package com.dj.cihuai.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torbedor.iReader.idea.bean.IdeaEntry;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The idea marks of a book's pages: for each page, the end positions of its ideas and their type.
 * Pages are kept apart for the normal and the reloaded layout.
 */
public class IdeaCacheDao {

    private static final IdeaCacheDao sInstance = new IdeaCacheDao();

    public static IdeaCacheDao getInstance() {
        return sInstance;
    }

    private SQLiteDatabase db() {
        return CacheDbHelper.getInstance().getWritableDatabase();
    }

    public synchronized void insert(List<IdeaEntry> entries) {
        if (entries == null || entries.isEmpty()) {
            return;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (IdeaEntry e : entries) {
                ContentValues v = new ContentValues();
                v.put("book_id", e.bookId);
                v.put("page_index", e.pageIndex);
                v.put("end_position", e.endPosition);
                v.put("reload", e.reload ? 1 : 0);
                v.put("type", e.type);
                db.insert(CacheDbHelper.TABLE_IDEA_CACHE, null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Removes the given pages of the book for the given layout. */
    public synchronized void delete(int bookId, boolean reload, Integer[] pages) {
        if (pages == null) {
            return;
        }
        for (Integer page : pages) {
            db().delete(CacheDbHelper.TABLE_IDEA_CACHE, "book_id=? AND reload=? AND page_index=?",
                    new String[]{String.valueOf(bookId), reload ? "1" : "0", String.valueOf(page)});
        }
    }

    /** Removes the given pages of the book for both layouts. */
    public synchronized void deletePages(int bookId, List<Integer> pages) {
        if (pages == null) {
            return;
        }
        for (Integer page : pages) {
            db().delete(CacheDbHelper.TABLE_IDEA_CACHE, "book_id=? AND page_index=?",
                    new String[]{String.valueOf(bookId), String.valueOf(page)});
        }
    }

    /** page -> (end position -> type) of the given pages; pages with no marks are left out. */
    public synchronized ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> query(int bookId, boolean reload, Integer[] pages) {
        ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> result = new ConcurrentHashMap<>();
        if (pages == null) {
            return result;
        }
        for (Integer page : pages) {
            Cursor c = db().query(CacheDbHelper.TABLE_IDEA_CACHE, new String[]{"end_position", "type"},
                    "book_id=? AND reload=? AND page_index=?",
                    new String[]{String.valueOf(bookId), reload ? "1" : "0", String.valueOf(page)}, null, null, null);
            try {
                while (c.moveToNext()) {
                    ConcurrentHashMap<Double, Integer> map = result.get(page);
                    if (map == null) {
                        map = new ConcurrentHashMap<>();
                        result.put(page, map);
                    }
                    map.put(c.getDouble(0), c.getInt(1));
                }
            } finally {
                c.close();
            }
        }
        return result;
    }
}
