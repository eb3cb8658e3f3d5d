/*
 * Keeps the bookstore's channel list as a single row in its own database, behind a lazily created
 * singleton. insert swaps the row inside a transaction, queryChannelData reads the newest row back
 * into a ChannelData, and delete removes rows by selected key. All three hold the instance lock,
 * catch any exception and log it instead of throwing.
 */
package com.dj.cihuai.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookLibrary.model.ChannelData;
import com.torbedor.iReader.tools.LOG;

/**
 * Stores the last channel list of the bookstore (one row).
 */
public class ChannelDao {

    private static final String TAG = "ChannelDao";
    private static final String DB_NAME = "channel.db";
    private static final int DB_VERSION = 1;
    public static final String TABLE = "channel_data";
    public static final String COLUMN_CHANNELS = "channels";
    public static final String COLUMN_SELECTED_KEY = "selected_key";
    public static final String COLUMN_UPDATE_TIME = "update_time";

    private static volatile ChannelDao sInstance;
    /**
     * Built once in the constructor; the database file itself is opened on the first
     * get...Database call.
     */
    private final SQLiteOpenHelper mHelper;

    public static ChannelDao getInstance() {
        if (sInstance == null) {
            synchronized (ChannelDao.class) {
                if (sInstance == null) {
                    sInstance = new ChannelDao(APP.getAppContext());
                }
            }
        }
        return sInstance;
    }

    private ChannelDao(Context context) {
        mHelper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + COLUMN_CHANNELS + " TEXT, " + COLUMN_SELECTED_KEY + " TEXT, " + COLUMN_UPDATE_TIME + " INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // An upgrade drops the stored channels and rebuilds an empty table.
                db.execSQL("DROP TABLE IF EXISTS " + TABLE);
                onCreate(db);
            }
        };
    }

    /**
     * 只保留一份：先删除旧数据再写入
     */
    public synchronized void insert(ChannelData data) {
        if (data == null) {
            return;
        }
        try {
            SQLiteDatabase db = mHelper.getWritableDatabase();
            // The delete and insert commit together; if either throws, endTransaction runs without
            // setTransactionSuccessful, the work rolls back and the previous row stays.
            db.beginTransaction();
            try {
                db.delete(TABLE, null, null);
                ContentValues values = new ContentValues();
                values.put(COLUMN_CHANNELS, data.channels);
                values.put(COLUMN_SELECTED_KEY, data.selectedKey);
                // A zero or negative time is replaced with the current wall-clock time in
                // milliseconds.
                values.put(COLUMN_UPDATE_TIME, data.updateTime > 0 ? data.updateTime : System.currentTimeMillis());
                db.insert(TABLE, null, values);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            // Failures, including opening the database, are only logged, so the caller cannot tell
            // that the write failed.
            LOG.E(TAG, "insert: " + e.getMessage());
        }
    }

    /**
     * @param selectedKey 删除该选中 key 的数据，为 null 时全部删除
     */
    public synchronized void delete(String selectedKey) {
        try {
            SQLiteDatabase db = mHelper.getWritableDatabase();
            if (selectedKey == null) {
                db.delete(TABLE, null, null);
            } else {
                // The key is a bound argument, so it is matched literally.
                db.delete(TABLE, COLUMN_SELECTED_KEY + " = ?", new String[]{selectedKey});
            }
        } catch (Exception e) {
            LOG.E(TAG, "delete: " + e.getMessage());
        }
    }

    public synchronized ChannelData queryChannelData() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = mHelper.getReadableDatabase();
            // Newest row by _id, at most one; insert leaves a single row, so this is normally that
            // row.
            cursor = db.query(TABLE, new String[]{COLUMN_CHANNELS, COLUMN_SELECTED_KEY, COLUMN_UPDATE_TIME},
                    null, null, null, null, "_id DESC", "1");
            if (cursor.moveToFirst()) {
                ChannelData data = new ChannelData();
                data.channels = cursor.getString(0);
                data.selectedKey = cursor.getString(1);
                data.updateTime = cursor.getLong(2);
                return data;
            }
        } catch (Exception e) {
            LOG.E(TAG, "query: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Null both when the table is empty and when the read failed.
        return null;
    }
}
