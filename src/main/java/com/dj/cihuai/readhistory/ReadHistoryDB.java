/*
 * Stores and reads per-user reading history rows in one SQLite table through a lazily built
 * singleton whose helper opens the writable database when the singleton is constructed. Every
 * query filters by a user id, either passed in or taken from the current account, and sorts by
 * updateTime newest first. Each row becomes a ReadHistoryModel through readModelFromCursor, and
 * most reads run inside a transaction that is begun and ended around the cursor. insertOrReplace,
 * updateOrInsert, updateKocValue and deleteHistoryByBookId send a local read-history change
 * broadcast when they change rows. insertOrReplace closes the adapter afterwards, which also drops
 * the singleton so that the next getInstance builds a new one.
 */
package com.dj.cihuai.readhistory;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torbedor.iReader.DB.AbsDBAdapter;
import com.torbedor.iReader.DB.TaskDBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReadHistoryDB extends AbsDBAdapter {
	public static final String DB_NAME = "read_history.db";
	public static final int DB_VERSION = 5;
	public static final String TABLE_NAME = "read_history";
	public static final int CAPACITY = 20000;
	public static final String TRIGGER_DELETE_TOP = "trigger_delete_top";
    public static final String TAG = "ReadHistory_DB";


	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_UNIQUE_ID = "_uniqueId";
	public static final String COLUMN_USER_ID = "userId";
	public static final String COLUMN_BOOK_ID = "bookId";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_PINYIN = "pinyin";
	public static final String COLUMN_PINYIN_ALL = "pinyinAll";
	public static final String COLUMN_PATH = "path";
	public static final String COLUMN_AUTHOR = "author";
	public static final String COLUMN_PLAY_SOURCE_TYPE = "playSourceType";
	/**playid*/
	public static final String COLUMN_PLAY_ID = "playid";
	public static final String COLUMN_EXT_TXT1 = "extTxt1";
	public static final String COLUMN_UPDATE_TIME = "updateTime";
	public static final String COLUMN_EXT_TXT2 = "extTxt2";
	public static final String COLUMN_EXT_TXT3 = "extTxt3";
	public static final String COLUMN_EXT_TXT4 = "extTxt4";
	public static final String COLUMN_EXT_TXT5 = "extTxt5";
	public static final String COLUMN_EXT_TXT6 = "extTxt6";
	public static final String COLUMN_EXT_TXT7 = "extTxt7";
	public static final String COLUMN_EXT_TXT8 = "extTxt8";
	public static final String COLUMN_EXT_TXT9 = "extTxt9";
	public static final String COLUMN_EXT_TXT10 = "extTxt10";
	public static final String COLUMN_EXT_TXT11 = "extTxt11";

	/**
	 * Volatile so the double-checked lock in getInstance publishes a fully built adapter; close()
	 * sets it back to null.
	 */
	private static volatile ReadHistoryDB instance;

	/**
	 * Opens the database during construction, so getInstance hands out an adapter whose mDB is
	 * already set unless opening failed.
	 */
	private ReadHistoryDB() {
		init();
	}

	// 转义为SQL字符串字面量
	private static String quote(Object value) {
		// String.valueOf turns null into the text null, so a null field is written as the quoted
		// text 'null' rather than SQL NULL; readModelFromCursor maps that text back to empty for
		// kocValue.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Appends a header row with uiType 4 whose bookName carries the label, and returns
	 * targetSection so the caller can record which day offset now has a header.
	 */
	private int addSectionHeader(List<ReadHistoryModel> list, int curSection, int targetSection, String sectionName) {
		ReadHistoryModel section = new ReadHistoryModel();
		section.uiType = 4;
		section.bookName = sectionName;
		list.add(section);
		return targetSection;
	}

	/**
	 * Any exception while reading a column is logged and yields null, and the list-building
	 * callers add that null to their lists as is.
	 */
	private ReadHistoryModel readModelFromCursor(Cursor cursor) {
		try {
			ReadHistoryModel item = new ReadHistoryModel();

			String userId = cursor.getString(cursor.getColumnIndex(COLUMN_USER_ID));
			String bookId = cursor.getString(cursor.getColumnIndex(COLUMN_BOOK_ID));
			String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
			String pinyin = cursor.getString(cursor.getColumnIndex(COLUMN_PINYIN));
			String pinyinAll = cursor.getString(cursor.getColumnIndex(COLUMN_PINYIN_ALL));
			String path = cursor.getString(cursor.getColumnIndex(COLUMN_PATH));
			String author = cursor.getString(cursor.getColumnIndex(COLUMN_AUTHOR));
			int type = cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE));

			// The extTxt columns hold chapter name, read position, chapter index, percent, TTS
			// status and total chapter count, the same order in which insertOrReplace writes them.
			String chapterName = cursor.getString(cursor.getColumnIndex(COLUMN_EXT_TXT1));
			long updateTime = cursor.getLong(cursor.getColumnIndex(COLUMN_UPDATE_TIME));
			String readPosition = cursor.getString(cursor.getColumnIndex(COLUMN_EXT_TXT2));
			int chapIndex = cursor.getInt(cursor.getColumnIndex(COLUMN_EXT_TXT3));
			float percent = cursor.getFloat(cursor.getColumnIndex(COLUMN_EXT_TXT4));
			String ttsStatus = cursor.getString(cursor.getColumnIndex(COLUMN_EXT_TXT5));
			item.bookId = bookId;
			item.userId = userId;
			item.bookName = name;
			item.bookPinYin = pinyin;
			item.bookPinYinAll = pinyinAll;
			item.bookPath = path;
			item.bookAuthor = author;
			item.type = type;
			item.chapterName = chapterName;
			item.updateTime = updateTime;
			item.readposition = readPosition;
			item.chapIndex = chapIndex;
			item.percent = percent;
			item.isLastReadStatusTTS = ttsStatus;
			item.kocValue = cursor.getString(cursor.getColumnIndex("kocValue"));
			item.playId = cursor.getInt(cursor.getColumnIndex(COLUMN_PLAY_ID));
			// When the cursor has no playSourceType column, getColumnIndex gives -1 and the model
			// gets 2 instead.
			int playSourceTypeColumn = cursor.getColumnIndex(COLUMN_PLAY_SOURCE_TYPE);
			if (playSourceTypeColumn != -1) {
				item.playSourceType = cursor.getInt(playSourceTypeColumn);
			} else {
				item.playSourceType = 2;
			}

			// Undoes the text 'null' that quote stores for a null kocValue, so callers see an
			// empty string.
			if ("null".equals(item.kocValue)) {
				item.kocValue = "";
			}

			item.mTotalChapterCount = cursor.getInt(cursor.getColumnIndex(COLUMN_EXT_TXT6));
			// uiType 3 marks a book row, as opposed to the uiType 4 header rows that
			// filterBookModels drops.
			item.uiType = 3;
			// Type 31 rows are keyed by playId and other types by bookId; for example, a type 31
			// row with playId 7 gets the item id "7".
			if (item.type == 31) {
				item.setItemId(String.valueOf(item.playId));
			} else {
				item.setItemId(item.bookId);
			}
			item.setItemType("book");
			return item;
		} catch (Exception e) {
			LOG.e(e);
			return null;
		}
	}

	/**
	 * Double-checked locking: the second null test inside the lock stops two threads that both saw
	 * null from each constructing an adapter.
	 */
	public static ReadHistoryDB getInstance() {
		if (instance == null) {
			synchronized (ReadHistoryDB.class) {
				if (instance == null) {
					instance = new ReadHistoryDB();
				}
			}
		}
		return instance;
	}

	@Override
	public void init() {
		// The helper is built on the application instance; a failure to open is swallowed, leaving
		// mDB as it was.
		SQLiteOpenHelper helper = new ReadHistoryOpenHelper(IreaderApplication.getInstance());
		try {
			mDB = helper.getWritableDatabase();
		} catch (Throwable e) {
		}
	}

	/**
	 * @return 最近2条类型为26或24的阅读记录
	 */
	public List<ReadHistoryModel> getRecentBooks(String userId) {
		List<ReadHistoryModel> recentBooks = new ArrayList<>();
		Cursor cursor = null;
		try {
			beginTransaction();
			cursor = rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_USER_ID + "=? and "
							+ " ( " + COLUMN_TYPE + " = 26 or " + COLUMN_TYPE + " = 24 )"
							+ " order by " + COLUMN_UPDATE_TIME +  " DESC" , new String[] {
					userId
			});
			int count = 0;
			// moveToNext runs before the count test, so the cursor steps once past the second row
			// before the loop stops; one matching row gives a one-element list, none gives an
			// empty list.
			while (cursor != null && cursor.moveToNext() && count < 2) {
				recentBooks.add(readModelFromCursor(cursor));
				count++;
			}
		} finally {
			Util.close(cursor);
			// The transaction is marked successful and ended in finally, so it is closed even when
			// the query throws.
			setTransactionSuccessful();
			endTransaction();
		}
		return recentBooks;
	}

	/**
	 * Like getRecentBooks, but it also admits type 31 rows, so the two newest can include audio
	 * plays.
	 */
	public List<ReadHistoryModel> getRecentBooksIncludingAudio(String userId) {
		List<ReadHistoryModel> recentBooks = new ArrayList<>();
		Cursor cursor = null;
		try {
			beginTransaction();
			cursor = rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_USER_ID + "=? and "
					+ " ( " + COLUMN_TYPE + " = 26 or " + COLUMN_TYPE + " = 24 or " + COLUMN_TYPE + " = 31 )"
					+ " order by " + COLUMN_UPDATE_TIME +  " DESC" , new String[] {
					userId
			});
			int count = 0;
			while (cursor != null && cursor.moveToNext() && count < 2) {
				recentBooks.add(readModelFromCursor(cursor));
				count++;
			}
		} finally {
			Util.close(cursor);
			setTransactionSuccessful();
			endTransaction();
		}
		return recentBooks;
	}

	/**
	 * Returns the user's newest row of any type, or null when there is none or when
	 * readModelFromCursor fails.
	 */
	public ReadHistoryModel getLatestHistory(String userId) {
		ReadHistoryModel item = null;
		Cursor cursor = null;
		try {
			beginTransaction();
			cursor = rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_USER_ID + "=?"
					+ " order by " + COLUMN_UPDATE_TIME + " DESC" , new String[] {
					userId
			});
			if (cursor != null && cursor.moveToNext()) {
				item = readModelFromCursor(cursor);
			}
		} finally {
			Util.close(cursor);
			setTransactionSuccessful();
			endTransaction();
		}
		return item;
	}

    /**
     * Returns the newest row of type 26 or 24 only; null if the user has none.
     */
    public ReadHistoryModel getLatestBook(String userId) {
        ReadHistoryModel item = null;
        Cursor cursor = null;
        try {
            beginTransaction();
            cursor = rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_USER_ID + "=? and "
                            + " ( " + COLUMN_TYPE + " = 26 or " + COLUMN_TYPE + " = 24 )"
                            + " order by " + COLUMN_UPDATE_TIME + " DESC" , new String[] {
                    userId
            });
            if (cursor != null && cursor.moveToNext()) {
                item = readModelFromCursor(cursor);
            }
        } finally {
            Util.close(cursor);
            setTransactionSuccessful();
            endTransaction();
        }
        return item;
    }

	/**
	 * Same as getLatestBook, but type 31 rows can also win.
	 */
	public ReadHistoryModel getLatestAudioOrBook(String userId) {
		ReadHistoryModel item = null;
		Cursor cursor = null;
		try {
			beginTransaction();
			cursor = rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_USER_ID + "=? and "
					+ " ( " + COLUMN_TYPE + " = 26 or " + COLUMN_TYPE + " = 24 or " + COLUMN_TYPE + " = 31 )"
					+ " order by " + COLUMN_UPDATE_TIME + " DESC" , new String[] {
					userId
			});
			if (cursor != null && cursor.moveToNext()) {
				item = readModelFromCursor(cursor);
			}
		} finally {
			Util.close(cursor);
			setTransactionSuccessful();
			endTransaction();
		}
		return item;
	}

	/**
	 * Widens the set to type 28 as well, so the newest row among types 24, 26, 28 and 31 is
	 * returned.
	 */
	public ReadHistoryModel getLatestAnyHistory(String userId) {
		ReadHistoryModel item = null;
		Cursor cursor = null;
		try {
			beginTransaction();
			cursor = rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_USER_ID + "=? and "
					+ " ( " + COLUMN_TYPE + " = 26 or " + COLUMN_TYPE + " = 24 or " + COLUMN_TYPE + " = 31 or " + COLUMN_TYPE + " = 28 )"
					+ " order by " + COLUMN_UPDATE_TIME + " DESC" , new String[] {
					userId
			});
			if (cursor != null && cursor.moveToNext()) {
				item = readModelFromCursor(cursor);
			}
		} finally {
			Util.close(cursor);
			setTransactionSuccessful();
			endTransaction();
		}
		return item;
	}

	public List<ReadHistoryModel> getRecentHistoryRaw(String userId, int maxCount) {
		// userId is inlined through quote rather than bound, and maxCount goes straight into
		// LIMIT, where SQLite treats a negative value as no limit; type 28 rows are left out.
		String sql = "select * from " + TABLE_NAME + " where " + COLUMN_USER_ID + "=" + quote(userId) + " AND " + COLUMN_TYPE
				+ "!=28" +" order by "
				+ COLUMN_UPDATE_TIME + " DESC limit " + maxCount;
		List<ReadHistoryModel> itemList = null;
		Cursor cursor = null;
		try {
			beginTransaction();
			cursor = execRawQuery(sql);
			if (cursor != null) {
				// The list exists only when a cursor came back, so the method returns null for a
				// null cursor and an empty list when no rows match.
				itemList = new ArrayList<>();
				while (cursor.moveToNext()) {
					itemList.add(readModelFromCursor(cursor));
				}
			}
		} finally {
			Util.close(cursor);
			setTransactionSuccessful();
			endTransaction();
		}
		return itemList;
	}

	public List<ReadHistoryModel> getHistoryList(String userId, int maxCount) {
		// Unlike getRecentHistoryRaw, this keeps every type, including 28, and binds userId as a
		// parameter.
		String sql = "select * from " + TABLE_NAME + " where " + COLUMN_USER_ID + "=? order by "
				+ COLUMN_UPDATE_TIME + " DESC limit " + maxCount;
		List<ReadHistoryModel> itemList = null;
		Cursor cursor = null;
		try {
			beginTransaction();
			cursor = rawQuery(sql, new String[] {
					userId
			});
			if (cursor != null) {
				itemList = new ArrayList<>();
				while (cursor.moveToNext()) {
					itemList.add(readModelFromCursor(cursor));
				}
			}
		} finally {
			Util.close(cursor);
			setTransactionSuccessful();
			endTransaction();
		}
		return itemList;
	}

	/**
	 * 按类型范围查询阅读记录，并按今天、昨天、更早插入分组标题
	 */
	public List<ReadHistoryModel> getHistoryListByTypeRange(String userId, int minType, int maxType) {
		List<ReadHistoryModel> itemList = null;
		Cursor cursor = null;
		try {
			beginTransaction();
			// BETWEEN includes both ends, and types 29 and 30 are dropped even when they fall
			// inside the range.
			cursor = rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_USER_ID + "=? and " + COLUMN_TYPE
					+ " BETWEEN ? AND ? and " + COLUMN_TYPE + " != 29 and " + COLUMN_TYPE + " != 30 order by "
					+ COLUMN_UPDATE_TIME + " DESC", new String[] {
					userId, String.valueOf(minType), String.valueOf(maxType)
			});
			if (cursor != null) {
				itemList = new ArrayList<>();
				// Every row's day offset is measured against this one timestamp, taken before the
				// loop.
				long now = System.currentTimeMillis();
				int curSection = -1;
				boolean earlierSectionAdded = false;
				while (cursor.moveToNext()) {
					ReadHistoryModel item = readModelFromCursor(cursor);
					int offsetDay = DATE.getOffsetDay(now, item.updateTime);
					// Rows come newest first. A header is added when the offset switches to today
					// or yesterday, and a single 更早 header covers everything older. For example,
					// offsets 0,0,1,4,9 give a 今天 header, two rows, a 昨天 header, one row, a 更早
					// header, then two rows.
					if (!earlierSectionAdded) {
						if (offsetDay == 0) {
							if (curSection != offsetDay) {
								curSection = addSectionHeader(itemList, curSection, offsetDay, "今天");
							}
						} else if (offsetDay == 1) {
							if (curSection != offsetDay) {
								curSection = addSectionHeader(itemList, curSection, offsetDay, "昨天");
							}
						} else {
							// Setting earlierSectionAdded stops any further header, so nothing can
							// follow the 更早 section header.
							addSectionHeader(itemList, curSection, offsetDay, "更早");
							earlierSectionAdded = true;
						}
					}
					// position copies the section label onto every item, whether or not a header
					// was just added before it.
					if (offsetDay == 0) {
						item.position = "今天";
					} else if (offsetDay == 1) {
						item.position = "昨天";
					} else {
						item.position = "更早";
					}
					itemList.add(item);
				}
			}
		} finally {
			Util.close(cursor);
			setTransactionSuccessful();
			endTransaction();
		}
		return itemList;
	}

	/**
	 * Keeps only uiType 3 rows, stripping the headers that getHistoryListByTypeRange inserts; a
	 * null entry in allList throws NullPointerException at the uiType read.
	 */
	public List<ReadHistoryModel> filterBookModels(List<ReadHistoryModel> allList) {
		List<ReadHistoryModel> bookList = new ArrayList<>();
		for (ReadHistoryModel model : allList) {
			if (model.uiType == 3) {
				bookList.add(model);
			}
		}
		return bookList;
	}

	/**
	 * @param key
	 *            bookName,author,pinyin,pinyinAll
	 */
	public List<ReadHistoryModel> searchHistory(String userId, String key) {
		List<ReadHistoryModel> itemList = null;
		Cursor cursor = null;
		try {
			beginTransaction();
			// The %% wrapping lets each LIKE match the key anywhere, and a null key becomes the
			// text null between the wildcards. Because key now starts with %, hintKey is always
			// "%", so the last condition only requires pinyin to be non-null.
			key = "%%" + key + "%%";
			String hintKey = key.length() == 0 ? "" : key.charAt(0) + "";
			cursor = rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_USER_ID + "=? and (" + COLUMN_AUTHOR
					+ " like ? " + "or " + COLUMN_NAME + " like ? " + "or " + COLUMN_PINYIN + " like ? " + "or ("
					+ COLUMN_PINYIN_ALL + " like ? AND " + COLUMN_PINYIN + " like ?)) order by " + COLUMN_UPDATE_TIME
					+ " DESC", new String[] {
					userId, key, key, key, key, hintKey
			});
			if (cursor != null) {
				itemList = new ArrayList<>();
				while (cursor.moveToNext()) {
					itemList.add(readModelFromCursor(cursor));
				}
			}
		} finally {
			Util.close(cursor);
			setTransactionSuccessful();
			endTransaction();
		}
		return itemList;
	}

	public  ReadHistoryModel getHistoryByBookId(String bookId) {
		// The user comes from the current account rather than a parameter, so the lookup covers
		// only whoever is logged in.
		String userId = Account.getInstance().getUserName();
		ReadHistoryModel itemList = null;
		Cursor cursor=null;
		try {
			beginTransaction();
			cursor = rawQuery("select * from " + TABLE_NAME +
					" where " + COLUMN_USER_ID + "=? and "+COLUMN_BOOK_ID+"=?" + " order by "
					+ COLUMN_UPDATE_TIME + " DESC", new String[] {userId,bookId});
			if (cursor != null) {
				// The loop breaks after the first row, so when a book has several rows only the
				// newest by updateTime is returned; errors are logged and give null.
				while (cursor.moveToNext()) {
					itemList=readModelFromCursor(cursor);
					break;
				}
			}
		} catch (Exception e) {
			LOG.e(e);
		} finally {
			Util.close(cursor);
			setTransactionSuccessful();
			endTransaction();
		}
		LOG.D(TAG, "ReadHistoryDBAdapter: 查询书 "+bookId+" 的阅读记录-- "+(itemList==null?"null":itemList.toString()));
		return itemList;
	}

	/**
	 * 章节名或kocValue为空时，沿用数据库中同一_uniqueId记录的值
	 * @param itemWillBeInserted
	 * @return
	 */
	public boolean insertOrReplace(ReadHistoryModel itemWillBeInserted) {
		// Returns false without touching the database for a null model, an empty bookId or a
		// bookId of "0".
		boolean result = false;
		if (itemWillBeInserted != null && !TextUtils.isEmpty(itemWillBeInserted.bookId)
				&& !"0".equals(itemWillBeInserted.bookId)) {
			
			// A missing chapter name is taken from the stored row with the same unique id, so a
			// write without chapter info keeps the old one; when no row is stored, the field stays
			// as it was.
			if(TextUtils.isEmpty(itemWillBeInserted.chapterName)){
				String chapterName=itemWillBeInserted.chapterName;
				Cursor cursor=null;
				try{
					cursor=query(TABLE_NAME,null,COLUMN_UNIQUE_ID+"=?",new String[]{itemWillBeInserted.makeUniqueId()},null,null,null);
					if(cursor!=null&&cursor.moveToFirst()){
						chapterName=cursor.getString(cursor.getColumnIndex(COLUMN_EXT_TXT1));
					}
				}catch (Exception e){
					e.printStackTrace();
				}finally {
					if(cursor!=null){
						cursor.close();
					}
				}


				itemWillBeInserted.chapterName=chapterName;
			}

			// kocValue is carried over the same way; a stored text of 'null' comes back unchanged.
			if (TextUtils.isEmpty(itemWillBeInserted.kocValue)) {
				String kocValue = itemWillBeInserted.kocValue;
				Cursor cursor=null;
				try{
					cursor=query(TABLE_NAME,null,COLUMN_UNIQUE_ID+"=?",new String[]{itemWillBeInserted.makeUniqueId()},null,null,null);
					if(cursor!=null&&cursor.moveToFirst()){
						kocValue=cursor.getString(cursor.getColumnIndex("kocValue"));
					}
				}catch (Exception e){
				}finally {
					if(cursor!=null){
						cursor.close();
					}
				}

				itemWillBeInserted.kocValue = kocValue;
			}

			// Text fields go through quote and type is written bare, while updateTime, chapIndex,
			// percent, playId, total chapter count and playSourceType are written as single-quoted
			// literals. insert or replace first removes any row that conflicts on a unique
			// constraint, so a conflicting row is rewritten as a whole.
			String sql = "insert or replace into " + TABLE_NAME + " (" +
					"_uniqueId ," +
					"userId ," +
					"bookId ," +
					"name ," +
					"pinyin ," +
					"pinyinAll ," +
					"path ," +
					"author ," +
					"type ," +
					"extTxt1 ," + // 章节名称
					"updateTime ," +
					"extTxt2 ," +
					"extTxt3 ," +
					"extTxt4 ," +
					"extTxt5 ," +
					"kocValue ," +
					"playid ," +
					"extTxt6 ," +
					"playSourceType" +
					") VALUES (" + quote(itemWillBeInserted.makeUniqueId()) + ","
					+ quote(itemWillBeInserted.userId) + ","
					+ quote(itemWillBeInserted.bookId) + ","
					+ quote(itemWillBeInserted.bookName) + ","
					+ quote(itemWillBeInserted.bookPinYin) + ","
					+ quote(itemWillBeInserted.bookPinYinAll) + ","
					+ quote(itemWillBeInserted.bookPath) + ","
					+ quote(itemWillBeInserted.bookAuthor) + ","
					+ itemWillBeInserted.type + ","
					+ quote(itemWillBeInserted.chapterName) + ","
					+ "'" + itemWillBeInserted.updateTime + "',"
					+ quote(itemWillBeInserted.readposition) + ","
					+ "'" + itemWillBeInserted.chapIndex + "',"
					+ "'" + itemWillBeInserted.percent + "',"
					+ quote(itemWillBeInserted.isLastReadStatusTTS) + ","
					+ quote(itemWillBeInserted.kocValue) + ","
					+ "'" + itemWillBeInserted.playId + "',"
					+ "'" + itemWillBeInserted.mTotalChapterCount + "',"
					+ "'" + itemWillBeInserted.playSourceType + "')";
			// Only the insert runs inside this transaction; the two lookups above run outside it.
			beginTransaction();
			result = execSQL(sql);
			if (result) {
				if (PluginRely.isDebuggable()) {
					LOG.I("ReadHistoryDBAdapter", "插入或替换:" + itemWillBeInserted.toString());
				}
				// 发送阅读历史改变广播
				Intent changeIntent = new Intent();
				changeIntent.setAction("dj.action.read.history.change");
				LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(changeIntent);
			}
			setTransactionSuccessful();
			endTransaction();
			// After this call the singleton is gone, so the next getInstance call constructs and
			// opens a fresh adapter.
			close();
		}
		return result;
	}

	/**
	 * Updates the row with the model's unique id in place and falls back to insertOrReplace when
	 * no row matched; a null model, an empty bookId or a bookId of "0" is only logged.
	 */
	public void updateOrInsert(ReadHistoryModel updateReadHistory) {
		if (updateReadHistory != null && !TextUtils.isEmpty(updateReadHistory.bookId)
					&& !"0".equals(updateReadHistory.bookId)) {

		} else {
            LOG.D(TAG, "ReadHistoryDBAdapter: updateReadHistory is null");
			return;
		}


		// userId, _uniqueId and kocValue are not among these values, so an update leaves them as
		// stored; the fallback insert writes all of them.
		ContentValues values = new ContentValues();
		values.put(COLUMN_BOOK_ID, updateReadHistory.bookId);
		values.put(COLUMN_NAME, updateReadHistory.bookName);
		values.put(COLUMN_PINYIN, updateReadHistory.bookPinYin);
		values.put(COLUMN_PINYIN_ALL, updateReadHistory.bookPinYinAll);
		values.put(COLUMN_PATH, updateReadHistory.bookPath);
		values.put(COLUMN_AUTHOR, updateReadHistory.bookAuthor);
		values.put(COLUMN_TYPE, updateReadHistory.type);
		values.put(COLUMN_PLAY_SOURCE_TYPE, updateReadHistory.playSourceType);
		values.put(COLUMN_EXT_TXT1, updateReadHistory.chapterName);
		values.put(COLUMN_UPDATE_TIME, updateReadHistory.updateTime);
		values.put(COLUMN_EXT_TXT2, updateReadHistory.readposition);
		values.put(COLUMN_EXT_TXT3, updateReadHistory.chapIndex);
		values.put(COLUMN_EXT_TXT4, updateReadHistory.percent);
		values.put(COLUMN_EXT_TXT5, updateReadHistory.isLastReadStatusTTS);
		values.put(COLUMN_PLAY_ID,updateReadHistory.playId);
		values.put(COLUMN_EXT_TXT6,updateReadHistory.mTotalChapterCount);

		try {
			boolean result = false;
			int updated=update(TABLE_NAME, values, COLUMN_UNIQUE_ID + "=?", new String[] {
					updateReadHistory.makeUniqueId()
			})	;

			// The update count picks the path: above zero broadcasts here, while zero hands the
			// model to insertOrReplace, which broadcasts on its own success.
			if(updated>0){
				result=true;
			}
			if (result) {
				// 发送阅读历史改变广播
				Intent changeIntent = new Intent();
				changeIntent.setAction("dj.action.read.history.change");
				LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(changeIntent);
			} else {
                LOG.D(TAG, "ReadHistoryDBAdapter: insert " + updateReadHistory.toString()+"--result: "+(updated<=0?false:true));
				insertOrReplace(updateReadHistory);
			}

		} catch (Exception e) {
			// Exceptions from either path are only logged, and the method returns nothing either
			// way.
			LOG.D(TAG,"e:"+e);
		}
	}

	/**
	 * The row is found by ReadHistoryModel.makeUniqueIdByBookId(bookid). A broadcast goes out only
	 * when at least one row was updated, and errors are only printed.
	 */
	public void updateKocValue(String bookid, String kocValue) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("kocValue", kocValue);
		String where = COLUMN_UNIQUE_ID + "=?";
		try {
			int updated = update(TABLE_NAME, contentValues, where,
					new String[] { ReadHistoryModel.makeUniqueIdByBookId(bookid) });
			if (updated>0) {
				// 发送阅读历史改变广播
				Intent changeIntent = new Intent();
				changeIntent.setAction("dj.action.read.history.change");
				LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(changeIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean deleteHistoryByBookId(String bookId) {
		boolean result = false;
		// The unique id is built here from the user name, an underscore and the book id; for
		// example, user u1 and book 123 give u1_123, and only a stored _uniqueId equal to that
		// text is deleted.
		String uniqueId=PluginRely.getUserName() + "_" + bookId;
		LOG.E("dev_anon","delReadHistoryWithBookID uniqueId = "+uniqueId);
		String sql = "delete from " + TABLE_NAME + " where " + COLUMN_UNIQUE_ID + "=" + quote(uniqueId);
		beginTransaction();
		try {
			result = execSQL(sql);
			if (result) {
				// 发送阅读历史改变广播
				Intent changeIntent = new Intent();
				changeIntent.setAction("dj.action.read.history.change");
				LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(changeIntent);
			}
			setTransactionSuccessful();
		} catch (Exception e) {
			LOG.e(e);
			// On an exception the method returns false, and finally still ends the transaction,
			// which was never marked successful.
			return false;
		} finally {
			endTransaction();
		}
		return result;
	}

	/**
	 * Deletes by the exact unique id given, with no user prefix added, and sends no change
	 * broadcast.
	 */
	public boolean deleteByUniqueId(String uniqueId) {
		String sql = "delete from  " + TABLE_NAME + " where " + COLUMN_UNIQUE_ID + "="
				+ quote(uniqueId);
		beginTransaction();
		boolean result = execSQL(sql);
		setTransactionSuccessful();
		endTransaction();
		return result;
	}

	public List<String> getBookIds() {
		ArrayList<String> resultList = new ArrayList<>();
		// Collects the ids of all non-28 rows for the current account, newest first;
		// getLastReadBookIdAfterDays depends on this order because it skips index 0.
		Cursor cursor = execRawQuery("SELECT " +
				COLUMN_BOOK_ID +
				" FROM " +
				TABLE_NAME +
				" WHERE " +
				COLUMN_TYPE +
				"!=28" +
				" AND " +
				COLUMN_USER_ID +
				"=" +
				quote(Account.getInstance().getUserName()) +
				" order by " +
				COLUMN_UPDATE_TIME + " DESC");
		if(cursor != null){
			while (cursor.moveToNext()) {
				resultList.add(cursor.getString(cursor.getColumnIndex(COLUMN_BOOK_ID)));
			}
		}
		return resultList;
	}

	public List<ReadHistoryModel> getBookBriefList() {
		ArrayList<ReadHistoryModel> resultList = new ArrayList<>();
		// Reads only book id, type and play id; playId is read only for type 31 rows, and the
		// others keep the model's default.
		Cursor cursor = execRawQuery("SELECT " +
				COLUMN_BOOK_ID + "," +
				COLUMN_TYPE + "," +
				COLUMN_PLAY_ID +
				" FROM " +
				TABLE_NAME +
				" WHERE " +
				COLUMN_TYPE +
				"!=28" +
				" AND " +
				COLUMN_USER_ID +
				"=" +
				quote(Account.getInstance().getUserName()) +
				" order by " +
				COLUMN_UPDATE_TIME + " DESC");
		if(cursor != null){
			while (cursor.moveToNext()) {
				ReadHistoryModel book = new ReadHistoryModel();
				book.bookId = cursor.getString(cursor.getColumnIndex(COLUMN_BOOK_ID));
				book.type = cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE));
				if(book.type == 31){
					book.playId = cursor.getInt(cursor.getColumnIndex(COLUMN_PLAY_ID));
				}
				resultList.add(book);
			}
		}
		return resultList;
	}

	/**
	 * Walks the current account's book ids newest first, starting at the second, and returns the
	 * first id whose value in TaskDBAdapter's map, queried with 3, exceeds day; it returns "" when
	 * none does. For example, with ids A,B,C, a map of B=2 and C=5 and day 3: A is skipped, B
	 * fails because 2 is not above 3, and C is returned.
	 */
	public String getLastReadBookIdAfterDays(int day) {
		List<String> bookIds = ReadHistoryDB.getInstance().getBookIds();
		if(bookIds != null && bookIds.size() > 0){
			HashMap<String, Integer> lastDayMap = TaskDBAdapter.getInstance().queryEachBookLastDaysReadTime(
					3,
					bookIds
			);
			if(lastDayMap != null && lastDayMap.size() > 0){
				for (int index=1; index< bookIds.size(); index++) {
					final Integer number = lastDayMap.get(bookIds.get(index));
					if(number != null && number > day){
						return bookIds.get(index);
					}
				}
			}
		}
		return "";
	}

	@Override
	public synchronized void open() {
		super.open();
	}

	@Override
	public synchronized void close() {
		// Besides closing the database, this clears instance and mDB, so any later getInstance
		// call rebuilds the adapter and reruns init.
		super.close();
		instance = null;
		mDB = null;
	}

	// Names the bookshelf code calls; each hands on to the member above.
	public List<ReadHistoryModel> getHistoryByTypeRange(String userId, int minType, int maxType) {
		return getHistoryListByTypeRange(userId, minType, maxType);
	}

	public List<ReadHistoryModel> getRecentReadBooks(String userId) {
		return getRecentBooks(userId);
	}

	public List<ReadHistoryModel> getRecentHistoryList() {
		// Passes the current account and CAPACITY as the limit, so at most 20000 rows of any type
		// come back.
		return getHistoryList(Account.getInstance().getUserName(), CAPACITY);
	}

	public List<String> getRecentBookIds() {
		return getBookIds();
	}

	public ReadHistoryModel queryByBookId(String bookId) {
		return getHistoryByBookId(bookId);
	}
}
