package com.dj.cihuai.idea;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;

import java.util.ArrayList;

/**
 * Local store of the notes placed by reading progress (percent ideas) and, in the same database,
 * of the paragraph data of highlights ({@link IdeaDao}).
 */
public class IdeaDbManager {

    static final String DB_NAME = "idea.db";
    static final int DB_VERSION = 1;

    static final String TABLE_PERCENT = "percent_idea";
    static final String TABLE_PARAGRAPH = "paragraph_idea";

    static final class Helper extends SQLiteOpenHelper {

        Helper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PERCENT + " ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "book_id INTEGER, "
                    + "unique_key TEXT, "
                    + "percent REAL, "
                    + "chapter_id INTEGER, "
                    + "chapter_name TEXT, "
                    + "position_s TEXT, "
                    + "position_e TEXT, "
                    + "summary TEXT, "
                    + "remark TEXT, "
                    + "note_type INTEGER, "
                    + "style INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_PARAGRAPH + " ("
                    + "notes_id INTEGER PRIMARY KEY, "
                    + "chapter_id INTEGER, "
                    + "chapter_name TEXT, "
                    + "paragraph_id INTEGER, "
                    + "paragraph_offset INTEGER, "
                    + "note_type INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static volatile IdeaDbManager sInstance;

    private final Helper helper;

    private IdeaDbManager() {
        helper = new Helper(APP.getAppContext());
    }

    public static IdeaDbManager getInstance() {
        if (sInstance == null) {
            synchronized (IdeaDbManager.class) {
                if (sInstance == null) {
                    sInstance = new IdeaDbManager();
                }
            }
        }
        return sInstance;
    }

    /** The manager of the percent ideas (the note DAO). */
    public static IdeaDbManager getIdeaDao() {
        return getInstance();
    }

    SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    /** The percent ideas of a book, in reading order. */
    public ArrayList<PercentIdeaBean> queryPercentIdeas(long bookId) {
        ArrayList<PercentIdeaBean> list = new ArrayList<>();
        Cursor c = db().query(TABLE_PERCENT, null, "book_id=?", new String[]{String.valueOf(bookId)},
                null, null, "percent ASC, style ASC");
        try {
            while (c.moveToNext()) {
                list.add(read(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public ArrayList<PercentIdeaBean> getPercentIdeas(long bookId) {
        return queryPercentIdeas(bookId);
    }

    /** The percent idea with this id, or null. */
    public PercentIdeaBean query(long id) {
        Cursor c = db().query(TABLE_PERCENT, null, "id=?", new String[]{String.valueOf(id)}, null, null, null);
        try {
            return c.moveToFirst() ? read(c) : null;
        } finally {
            c.close();
        }
    }

    /** Stores the idea: its row when it has one, a new row (whose id goes into bean.id) otherwise. */
    public synchronized void update(PercentIdeaBean bean) {
        if (bean == null) {
            return;
        }
        ContentValues values = values(bean);
        int rows = 0;
        if (bean.id > 0) {
            rows = db().update(TABLE_PERCENT, values, "id=?", new String[]{String.valueOf(bean.id)});
        }
        if (rows == 0) {
            bean.id = db().insert(TABLE_PERCENT, null, values);
        }
    }

    public void delete(PercentIdeaBean bean) {
        if (bean == null) {
            return;
        }
        db().delete(TABLE_PERCENT, "id=?", new String[]{String.valueOf(bean.id)});
    }

    public void deleteByBookId(long bookId) {
        db().delete(TABLE_PERCENT, "book_id=?", new String[]{String.valueOf(bookId)});
    }

    private static ContentValues values(PercentIdeaBean bean) {
        ContentValues v = new ContentValues();
        v.put("book_id", bean.bookId);
        v.put("unique_key", bean.unique);
        v.put("percent", bean.percent);
        v.put("chapter_id", bean.chapterId);
        v.put("chapter_name", bean.chapterName);
        v.put("position_s", bean.positionS);
        v.put("position_e", bean.positionE);
        v.put("summary", bean.summary);
        v.put("remark", bean.remark);
        v.put("note_type", bean.noteType);
        v.put("style", bean.style);
        return v;
    }

    private static PercentIdeaBean read(Cursor c) {
        PercentIdeaBean bean = new PercentIdeaBean();
        bean.id = c.getLong(c.getColumnIndexOrThrow("id"));
        bean.bookId = c.getLong(c.getColumnIndexOrThrow("book_id"));
        bean.unique = c.getString(c.getColumnIndexOrThrow("unique_key"));
        bean.percent = c.getDouble(c.getColumnIndexOrThrow("percent"));
        bean.chapterId = c.getInt(c.getColumnIndexOrThrow("chapter_id"));
        bean.chapterName = c.getString(c.getColumnIndexOrThrow("chapter_name"));
        bean.positionS = c.getString(c.getColumnIndexOrThrow("position_s"));
        bean.positionE = c.getString(c.getColumnIndexOrThrow("position_e"));
        bean.summary = c.getString(c.getColumnIndexOrThrow("summary"));
        bean.remark = c.getString(c.getColumnIndexOrThrow("remark"));
        bean.noteType = c.getInt(c.getColumnIndexOrThrow("note_type"));
        bean.style = c.getLong(c.getColumnIndexOrThrow("style"));
        return bean;
    }
}
