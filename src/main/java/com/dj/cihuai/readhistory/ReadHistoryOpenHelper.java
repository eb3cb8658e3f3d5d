/*
 * Creates and upgrades the read history table and the trigger that trims it. onCreate builds both
 * with "if not exists", and onUpgrade drops the trigger and the table and then calls onCreate, so
 * any version change starts from an empty history. Columns are named by ReadHistoryDB constants,
 * except kocValue, which is written out in the SQL.
 */
package com.dj.cihuai.readhistory;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * read_history.db：一张阅读历史表，_uniqueId 唯一（insert or replace 按它覆盖），
 * 超过 CAPACITY 条时由触发器删掉最旧的记录。
 */
public class ReadHistoryOpenHelper extends SQLiteOpenHelper {

	/**
	 * The file name and version come from ReadHistoryDB; raising DB_VERSION makes existing
	 * installs run onUpgrade and lose their rows.
	 */
	public ReadHistoryOpenHelper(Context context) {
		super(context, ReadHistoryDB.DB_NAME, null, ReadHistoryDB.DB_VERSION);
	}

	/**
	 * Builds the table and then the trigger. After each insert, if the row count is above
	 * CAPACITY, the trigger deletes exactly one row, the one with the smallest update time. With
	 * CAPACITY 100, the 101st insert leaves 100 rows.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Play id defaults to 0 and play source type to 2 when an insert leaves them out; ext_txt
		// columns are free text.
		db.execSQL("create table if not exists " + ReadHistoryDB.TABLE_NAME + " ("
				+ ReadHistoryDB.COLUMN_ID + " integer primary key autoincrement, "
				+ ReadHistoryDB.COLUMN_UNIQUE_ID + " text unique, "
				+ ReadHistoryDB.COLUMN_USER_ID + " text, "
				+ ReadHistoryDB.COLUMN_BOOK_ID + " text, "
				+ ReadHistoryDB.COLUMN_NAME + " text, "
				+ ReadHistoryDB.COLUMN_PINYIN + " text, "
				+ ReadHistoryDB.COLUMN_PINYIN_ALL + " text, "
				+ ReadHistoryDB.COLUMN_PATH + " text, "
				+ ReadHistoryDB.COLUMN_AUTHOR + " text, "
				+ ReadHistoryDB.COLUMN_TYPE + " integer, "
				+ ReadHistoryDB.COLUMN_UPDATE_TIME + " integer, "
				+ ReadHistoryDB.COLUMN_PLAY_ID + " integer default 0, "
				+ ReadHistoryDB.COLUMN_PLAY_SOURCE_TYPE + " integer default 2, "
				+ "kocValue text, "
				+ ReadHistoryDB.COLUMN_EXT_TXT1 + " text, "
				+ ReadHistoryDB.COLUMN_EXT_TXT2 + " text, "
				+ ReadHistoryDB.COLUMN_EXT_TXT3 + " text, "
				+ ReadHistoryDB.COLUMN_EXT_TXT4 + " text, "
				+ ReadHistoryDB.COLUMN_EXT_TXT5 + " text, "
				+ ReadHistoryDB.COLUMN_EXT_TXT6 + " text, "
				+ ReadHistoryDB.COLUMN_EXT_TXT7 + " text, "
				+ ReadHistoryDB.COLUMN_EXT_TXT8 + " text, "
				+ ReadHistoryDB.COLUMN_EXT_TXT9 + " text, "
				+ ReadHistoryDB.COLUMN_EXT_TXT10 + " text, "
				+ ReadHistoryDB.COLUMN_EXT_TXT11 + " text)");
		// 超出容量时删掉最早更新的记录
		db.execSQL("create trigger if not exists " + ReadHistoryDB.TRIGGER_DELETE_TOP
				+ " after insert on " + ReadHistoryDB.TABLE_NAME
				+ " when (select count(*) from " + ReadHistoryDB.TABLE_NAME + ") > " + ReadHistoryDB.CAPACITY
				+ " begin delete from " + ReadHistoryDB.TABLE_NAME + " where " + ReadHistoryDB.COLUMN_ID
				+ " in (select " + ReadHistoryDB.COLUMN_ID + " from " + ReadHistoryDB.TABLE_NAME
				+ " order by " + ReadHistoryDB.COLUMN_UPDATE_TIME + " asc limit 1); end;");
	}

	/**
	 * The trigger is dropped before its table. The old and new versions are not checked, so every
	 * upgrade wipes the data.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop trigger if exists " + ReadHistoryDB.TRIGGER_DELETE_TOP);
		db.execSQL("drop table if exists " + ReadHistoryDB.TABLE_NAME);
		onCreate(db);
	}
}
