/*
 * Opens the coin task database named by CoinTaskDbAdapter.DB_NAME at version 1 and creates its one
 * table on first open. Every column name comes from CoinTaskDbAdapter constants, so that class and
 * this schema change together.
 */
package com.dj.cihuai.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dj.cihuai.gold.CoinTaskDbAdapter;

/**
 * The gold coin task database (gold2.db) with its CoinTask table.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    static final int DB_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, CoinTaskDbAdapter.DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS makes this a no-op when the table is already there; AUTOINCREMENT keeps
        // ids of deleted rows from being reused.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + CoinTaskDbAdapter.TABLE_NAME + " ("
                + CoinTaskDbAdapter.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CoinTaskDbAdapter.COLUMN_UID + " TEXT, "
                + CoinTaskDbAdapter.COLUMN_GROUP_ID + " INTEGER, "
                + CoinTaskDbAdapter.COLUMN_INT1 + " INTEGER, "
                + CoinTaskDbAdapter.COLUMN_TYPE + " INTEGER, "
                + CoinTaskDbAdapter.COLUMN_TOTAL_COUNT + " INTEGER, "
                + CoinTaskDbAdapter.COLUMN_REMAIN_COUNT + " INTEGER, "
                + CoinTaskDbAdapter.COLUMN_STATUS + " INTEGER, "
                + CoinTaskDbAdapter.COLUMN_TIME + " TEXT, "
                + CoinTaskDbAdapter.COLUMN_TXT2 + " TEXT, "
                + CoinTaskDbAdapter.COLUMN_TXT3 + " TEXT, "
                + CoinTaskDbAdapter.COLUMN_TXT4 + " TEXT, "
                + CoinTaskDbAdapter.COLUMN_TXT5 + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
