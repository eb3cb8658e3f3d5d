/*
 * Writes and reads stickers in the emot table of the cache database through one eagerly created
 * singleton; both methods hold its lock.
 */
package com.dj.cihuai.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torbedor.iReader.ui.view.widget.editor.bean.EmotInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The stickers of the emoji packs, each with its pack id.
 */
public class EmotDao {

    private static final EmotDao sInstance = new EmotDao();

    public static EmotDao getInstance() {
        return sInstance;
    }

    private SQLiteDatabase db() {
        return CacheDbHelper.getInstance().getWritableDatabase();
    }

    public synchronized void insert(List<EmotInfo> stickers) {
        if (stickers == null) {
            return;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (EmotInfo s : stickers) {
                ContentValues v = new ContentValues();
                v.put("id", s.id);
                v.put("pack_id", s.pack_id);
                v.put("name", s.name);
                v.put("sticker_url", s.sticker_url);
                v.put("str_char", s.str_char);
                v.put("width", s.width);
                v.put("height", s.height);
                // Replaces any row with the same pack_id and id, so inserting a sticker list again
                // updates it instead of failing.
                db.insertWithOnConflict(CacheDbHelper.TABLE_EMOT, null, v, SQLiteDatabase.CONFLICT_REPLACE);
            }
            // All rows commit in one transaction; an exception inside the loop rolls back the
            // whole batch.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized ArrayList<EmotInfo> queryAll() {
        ArrayList<EmotInfo> list = new ArrayList<>();
        // Rows come grouped by pack, with sticker ids ascending inside each; an empty table gives
        // an empty list.
        Cursor c = db().query(CacheDbHelper.TABLE_EMOT, null, null, null, null, null, "pack_id ASC, id ASC");
        try {
            while (c.moveToNext()) {
                EmotInfo s = new EmotInfo();
                // getColumnIndexOrThrow throws IllegalArgumentException for a missing column;
                // finally still closes the cursor.
                s.id = c.getInt(c.getColumnIndexOrThrow("id"));
                s.pack_id = c.getInt(c.getColumnIndexOrThrow("pack_id"));
                s.name = c.getString(c.getColumnIndexOrThrow("name"));
                s.sticker_url = c.getString(c.getColumnIndexOrThrow("sticker_url"));
                s.str_char = c.getString(c.getColumnIndexOrThrow("str_char"));
                s.width = c.getInt(c.getColumnIndexOrThrow("width"));
                s.height = c.getInt(c.getColumnIndexOrThrow("height"));
                list.add(s);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
