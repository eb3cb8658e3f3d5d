/*
 * Stores and reads emoji pack records in the emot_pack table of the cache database through one
 * eagerly created singleton. insert writes a list in one transaction, update writes one pack, and
 * queryAll returns every pack by ascending id. Both writes go through values(), so the mapping
 * from fields to columns lives in one place.
 */
package com.dj.cihuai.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji packs known to the editor, as the server last listed them (owned or not).
 */
public class EmotPackDao {

    private static final EmotPackDao sInstance = new EmotPackDao();

    public static EmotPackDao getInstance() {
        return sInstance;
    }

    private SQLiteDatabase db() {
        return CacheDbHelper.getInstance().getWritableDatabase();
    }

    public synchronized void insert(List<EmotPackInfo> packs) {
        if (packs == null) {
            return;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (EmotPackInfo pack : packs) {
                // A pack already stored under the same id is replaced row-wide; the batch commits
                // only if every insert in it succeeds.
                db.insertWithOnConflict(CacheDbHelper.TABLE_EMOT_PACK, null, values(pack), SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void update(EmotPackInfo pack) {
        if (pack == null) {
            return;
        }
        // Replaces the whole row, not just changed fields: every column takes this object's value.
        // A pack with a new id is added.
        db().insertWithOnConflict(CacheDbHelper.TABLE_EMOT_PACK, null, values(pack), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized ArrayList<EmotPackInfo> queryAll() {
        ArrayList<EmotPackInfo> list = new ArrayList<>();
        Cursor c = db().query(CacheDbHelper.TABLE_EMOT_PACK, null, null, null, null, null, "id ASC");
        try {
            while (c.moveToNext()) {
                EmotPackInfo p = new EmotPackInfo();
                p.id = c.getInt(c.getColumnIndexOrThrow("id"));
                p.name = c.getString(c.getColumnIndexOrThrow("name"));
                p.icon = c.getString(c.getColumnIndexOrThrow("icon"));
                p.pack_url = c.getString(c.getColumnIndexOrThrow("pack_url"));
                p.type = c.getInt(c.getColumnIndexOrThrow("type"));
                p.is_free = c.getInt(c.getColumnIndexOrThrow("is_free"));
                p.own = c.getInt(c.getColumnIndexOrThrow("own"));
                p.is_vip = c.getInt(c.getColumnIndexOrThrow("is_vip"));
                // The desc field maps to the description column; values() writes it back the same
                // way.
                p.desc = c.getString(c.getColumnIndexOrThrow("description"));
                p.support_entrace = c.getString(c.getColumnIndexOrThrow("support_entrace"));
                p.updated_time = c.getLong(c.getColumnIndexOrThrow("updated_time"));
                list.add(p);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * These column names must match the emot_pack schema in CacheDbHelper and the reads in
     * queryAll.
     */
    private static ContentValues values(EmotPackInfo p) {
        ContentValues v = new ContentValues();
        v.put("id", p.id);
        v.put("name", p.name);
        v.put("icon", p.icon);
        v.put("pack_url", p.pack_url);
        v.put("type", p.type);
        v.put("is_free", p.is_free);
        v.put("own", p.own);
        v.put("is_vip", p.is_vip);
        v.put("description", p.desc);
        v.put("support_entrace", p.support_entrace);
        v.put("updated_time", p.updated_time);
        return v;
    }
}
