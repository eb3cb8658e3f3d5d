package com.dj.cihuai.ideadb;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dj.cihuai.db.CacheDbHelper;
import com.torbedor.iReader.idea.bean.RemarkIdea;

import java.util.List;

/**
 * The remote ideas (other readers' and the user's own) of a book's chapters, as last fetched.
 */
public class IdeaDBAdapter {

    private static final IdeaDBAdapter sInstance = new IdeaDBAdapter();

    private int currentBookId;
    private boolean currentOwn;

    public static IdeaDBAdapter getInstance() {
        return sInstance;
    }

    private SQLiteDatabase db() {
        return CacheDbHelper.getInstance().getWritableDatabase();
    }

    /**
     * Drops the stored ideas of these chapters of the book (own ideas or others', as given); the
     * next insert stores its ideas under the same book and kind.
     */
    public synchronized void delete(int bookId, boolean own, List<Integer> chapterIds) {
        currentBookId = bookId;
        currentOwn = own;
        if (chapterIds == null) {
            return;
        }
        for (Integer chapterId : chapterIds) {
            db().delete(CacheDbHelper.TABLE_REMOTE_IDEA, "book_id=? AND own=? AND chapter_id=?",
                    new String[]{String.valueOf(bookId), own ? "1" : "0", String.valueOf(chapterId)});
        }
    }

    public synchronized void insert(List<RemarkIdea> ideas) {
        if (ideas == null || ideas.isEmpty()) {
            return;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (RemarkIdea idea : ideas) {
                ContentValues v = new ContentValues();
                v.put("book_id", currentBookId);
                v.put("own", currentOwn ? 1 : 0);
                v.put("chapter_id", idea.chapterId);
                v.put("unique_key", idea.unique);
                v.put("remark", idea.remark);
                v.put("author", idea.author);
                v.put("circle_id", idea.circleId);
                v.put("para_start", idea.paraStart);
                v.put("time", idea.time);
                v.put("like_num", idea.likeNum);
                db.insert(CacheDbHelper.TABLE_REMOTE_IDEA, null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
