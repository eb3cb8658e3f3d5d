/*
 * One open helper, created lazily from the app context, for the local cache database. The DAOs in
 * this package get their database through getInstance() and name tables by the public constants,
 * and onCreate builds all five tables on first open.
 */
package com.dj.cihuai.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.iReader.app.APP;

/**
 * Database of server data kept locally: idea marks per page, remote ideas, emoji packs and
 * stickers.
 */
public class CacheDbHelper extends SQLiteOpenHelper {

    static final String DB_NAME = "dj_cache.db";
    static final int DB_VERSION = 1;

    public static final String TABLE_IDEA_CACHE = "idea_cache";
    public static final String TABLE_IDEA_DETAIL = "idea_detail";
    public static final String TABLE_REMOTE_IDEA = "remote_idea";
    public static final String TABLE_EMOT_PACK = "emot_pack";
    public static final String TABLE_EMOT = "emot";

    private static volatile CacheDbHelper sInstance;

    public static CacheDbHelper getInstance() {
        if (sInstance == null) {
            synchronized (CacheDbHelper.class) {
                if (sInstance == null) {
                    sInstance = new CacheDbHelper(APP.getAppContext());
                }
            }
        }
        return sInstance;
    }

    private CacheDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No key or unique constraint here, so the same mark can be stored twice;
        // IdeaCacheDao.query folds such duplicates into one map entry per end position.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_IDEA_CACHE + " ("
                + "book_id INTEGER, page_index INTEGER, end_position REAL, reload INTEGER, type INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_IDEA_DETAIL + " ("
                + "book_id INTEGER, page_index INTEGER, content TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_REMOTE_IDEA + " ("
                + "book_id INTEGER, own INTEGER, chapter_id INTEGER, unique_key TEXT, remark TEXT, "
                + "author TEXT, circle_id TEXT, para_start REAL, time INTEGER, like_num INTEGER)");
        // id is the primary key, so the CONFLICT_REPLACE writes in EmotPackDao overwrite the whole
        // row of a pack that has the same id.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_EMOT_PACK + " ("
                + "id INTEGER PRIMARY KEY, name TEXT, icon TEXT, pack_url TEXT, type INTEGER, is_free INTEGER, "
                + "own INTEGER, is_vip INTEGER, description TEXT, support_entrace TEXT, updated_time INTEGER)");
        // The key pairs pack and sticker id, so the same sticker id may occur in different packs,
        // and EmotDao replaces a row only when both ids match.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_EMOT + " ("
                + "id INTEGER, pack_id INTEGER, name TEXT, sticker_url TEXT, str_char TEXT, width INTEGER, height INTEGER, "
                + "PRIMARY KEY (pack_id, id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
