/*
 * Records several kinds of small timestamped entries in one generic table, common, where the type
 * column (1 to 5) decides what the shared txt, txt1, int and ts columns mean. A lazily built
 * singleton opens the database through CommonDBHelper in its constructor, and close drops both the
 * connection and the singleton so the next getInstance reopens. Insert methods add rows and update
 * methods rewrite matching rows and return how many changed. Each single-record lookup wraps its
 * read in a transaction, orders by ts descending and reads the first row. Event methods list,
 * count or log type 5 rows by name.
 */
package com.torbedor.iReader.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.read.ui.bean.StringPair;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Common database
 *
 */
public class CommonDBAdapter extends AbsDBAdapter
{

    private static final String TAG = "CommonDBAdapter";

    /**
     * Volatile so the double-checked lock in getInstance sees a fully built adapter; reset to null
     * by close.
     */
    private static volatile CommonDBAdapter sInstance;

    private static final String TABLE_NAME = "common";

    /**
     * common type
     */
    private static final String COLUMN_TYPE = "type";
    private static final int TYPE_AD_CARTOON_FULL_VIDEO_DURATION = 1; //Comic advertising, player timing
    private static final int TYPE_AD_VOICE_VIDEO = 2; //Book listening to ads, timing
    private static final int TYPE_SHELF_DEL_BOOK = 3; // Shelf book deletion
    private static final int TYPE_CHAP_UNLOCK_VIDO = 4; //Chapter unlock
    private static final int TYPE_EVENT = 5; //event

    private static final String COLUMN_TS = "ts";/*All type*/

    private static final String COLUMN_BOOK_ID_1 = "txt1";

    private static final String COLUMN_BOOK_ID_2 = "txt";//type == TYPE_AD_CARTOON_FULL_VIDEO_DURATION or type == TYPE_AD_VOICE_VIDEO
    private static final String COLUMN_CHAPTER_ID_2 = "txt1";//type == TYPE_AD_CARTOON_FULL_VIDEO_DURATION

    /**
     * The int column is shared with COLUMN_BOOK_ID_3, so for type 3 rows it holds a book id rather
     * than a duration.
     */
    private static final String COLUMN_DURATION_1 = "int";//type == TYPE_AD_CARTOON_FULL_VIDEO_DURATION

    private static final String COLUMN_BOOK_ID_3 = "int";//type == TYPE_SHELF_DEL_BOOK

    private static final String COLUMN_BOOK_ID_4 = "txt";

    private static final String COLUMN_USER_ID_1 = "txt";//type == TYPE_CHAP_UNLOCK_VIDO

    /**
     * txt is also COLUMN_BOOK_ID_2, COLUMN_BOOK_ID_4 and COLUMN_USER_ID_1; only the type value
     * tells which meaning a row's txt carries.
     */
    private static final String COLUMN_EVENT_NAME = "txt";//type == TYPE_EVENT

    /**
     * Same physical column as COLUMN_TS, so event times and all other record timestamps share ts.
     */
    private static final String COLUMN_EVENT_DATE = "ts";//type == TYPE_EVENT

    /**
     * txt1 is also COLUMN_CHAPTER_ID_2 and COLUMN_BOOK_ID_1.
     */
    private static final String COLUMN_SHOWED_CHAPTERID_4 = "txt1";//type == TYPE_CHAP_UNLOCK_VIDO

    private boolean mIsRecord = false;

    /**
     * Opening happens at construction, so getInstance hands back a connected adapter unless
     * opening threw.
     */
    private CommonDBAdapter()
    {
        init();
    }

    public static CommonDBAdapter getInstance()
    {
        if (sInstance == null)
        {
            synchronized (CommonDBAdapter.class)
            {
                if (sInstance == null)
                {
                    sInstance = new CommonDBAdapter();
                }
            }
        }
        return sInstance;
    }

    /**
     * This insert and the query and update overloads below pin the table to common and forward to
     * AbsDBAdapter.
     */
    private long insert(String nullColumnHack, ContentValues initialValues)
    {
        return super.insert(TABLE_NAME, nullColumnHack, initialValues);
    }

    private Cursor query(String[] columns, String selection, String[] selectionArgs, String groupBy, String having,
            String orderBy)
    {
        return super.query(TABLE_NAME, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    private int update(ContentValues values, String whereClause, String[] whereArgs)
    {
        return super.update(TABLE_NAME, values, whereClause, whereArgs);
    }

    /**
     * Synchronized so a close cannot interleave with another close on this instance; after it,
     * getInstance builds and opens a new adapter.
     */
    @Override
    public synchronized void close()
    {
        super.close();
        sInstance = null;
        mDB = null;
    }

    @Override
    public void init()
    {
        // A new helper is built on each init. Any Throwable from opening is swallowed and leaves
        // mDB unchanged.
        SQLiteOpenHelper dbOpenHelper = new CommonDBHelper(IreaderApplication.getInstance());
        try
        {
            mDB = dbOpenHelper.getWritableDatabase();
        } catch (Throwable e)
        {
        }
    }

    /**
     * Type 1 row: txt holds the book, txt1 the chapter, int the duration, and ts the current
     * server or phone time.
     */
    public long insertCartoonFullVideoDuration(String bookId, String chapterId, long duration)
    {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_TYPE, TYPE_AD_CARTOON_FULL_VIDEO_DURATION);
        cv.put(COLUMN_TS, Util.getServerTimeOrPhoneTime());
        cv.put(COLUMN_BOOK_ID_2, bookId);
        cv.put(COLUMN_CHAPTER_ID_2, chapterId);
        cv.put(COLUMN_DURATION_1, duration);
        return insert(null, cv);
    }

    /**
     * Type 4 row: txt holds the user id and txt1 the chapter id, stamped with the current time.
     */
    public long insertChapUnlockData(String userId, String chapterId)
    {
        long currentTimeStamp = Util.getServerTimeOrPhoneTime();
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_TYPE, TYPE_CHAP_UNLOCK_VIDO);
        cv.put(COLUMN_TS, currentTimeStamp);
        cv.put(COLUMN_USER_ID_1, userId);
        cv.put(COLUMN_SHOWED_CHAPTERID_4, chapterId);
        return insert(null, cv);

    }

    /**
     * Stamps the event with the current server or phone time.
     */
    public long insertEvent(String eventName)
    {
        return insertEvent(eventName, Util.getServerTimeOrPhoneTime());
    }

    /**
     * Type 2 row stamped with the caller's timestamp rather than the current time.
     */
    public long insertVoice(String bookId, String chapterId, long timeStamp)
    {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_TYPE, TYPE_AD_VOICE_VIDEO);
        cv.put(COLUMN_TS, timeStamp);
        cv.put(COLUMN_BOOK_ID_2, bookId);
        cv.put(COLUMN_CHAPTER_ID_2, chapterId);
        return insert(null, cv);
    }

    /**
     * Logs a name and count table for type 5 rows with ts at or after timeStart, grouped by event
     * name.
     */
    public void logEventNumAfterTime(long timeStart) {
        Cursor query = null;
        try {
            beginTransaction();
            /*
             select txt as eventName,count(txt)  from  common where type==5 and ts>=*  group by  txt
             */
            query = rawQuery("SELECT " + COLUMN_EVENT_NAME + "," + "COUNT( " + COLUMN_EVENT_NAME + ")"+ " FROM " + TABLE_NAME + " WHERE " + COLUMN_TYPE + "==?" + " AND " +  COLUMN_EVENT_DATE + ">=?" + "GROUP BY " + COLUMN_EVENT_NAME, new String[]{String.valueOf(TYPE_EVENT), String.valueOf(timeStart)});

            if (query != null) {
                LOG.D(TAG,"********************************************************");
                LOG.D(TAG, "*   event                                         |  num");
                LOG.D(TAG, "*-------------------------------------------------------");
                while(query.moveToNext()) {
                    String eventName = query.getString(0);
                    int count = query.getInt(1);
                    // For event "open" with count 7, the name is inserted at index 4 and the count
                    // at index 50 - 4 = 46 of the padded line.
                    StringBuilder builder = new StringBuilder("*                                                       ");
                    builder.insert(4,eventName);
                    builder.insert(50-eventName.length(),count);
                    LOG.D(TAG,builder.toString());
                }
                LOG.D(TAG,"********************************************************");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(query);
            // The transaction is always marked successful and ended, even when the query throws.
            setTransactionSuccessful();
            endTransaction();
        }
    }

    /**
     * Type 3 row: the book id goes into the int column, with ts set to the current time.
     */
    public long onDelShelfBook(int bookId)
    {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_TYPE, TYPE_SHELF_DEL_BOOK);
        cv.put(COLUMN_TS, Util.getServerTimeOrPhoneTime());
        cv.put(COLUMN_BOOK_ID_3, bookId);
        return insert(null, cv);
    }

    /**
     * Returns the duration of the newest type 1 row for the chapter, or -1 when none exists. There
     * is no catch, so exceptions reach the caller once the finally block has ended the
     * transaction.
     */
    public int queryCartoonFullVideoDuration(String chapterId)
    {
        Cursor query = null;
        try
        {
            beginTransaction();
            // Matches on chapter only; the book id stored in txt is not part of the filter.
            query = query(null, COLUMN_TYPE + "=? and " + COLUMN_CHAPTER_ID_2 + "=?", new String[]{String.valueOf(TYPE_AD_CARTOON_FULL_VIDEO_DURATION), chapterId}, null, null, "ts DESC");
            if (query == null || query.getCount() == 0)
            {
                return -1;
            } else
            {
                query.moveToFirst();
                return query.getInt(query.getColumnIndex(COLUMN_DURATION_1));
            }

        } finally
        {
            Util.close(query);
            setTransactionSuccessful();
            endTransaction();
        }
    }

    public StringPair queryChapUnlockData(String userId)
    {
        Cursor query = null;
        StringPair bookAndChapId = null;
        try
        {
            beginTransaction();
            // Limit "1" keeps only the newest type 4 row for the user.
            query = query(null, COLUMN_TYPE + "=? and " + COLUMN_USER_ID_1 + "=?", new String[]{String.valueOf(TYPE_CHAP_UNLOCK_VIDO), userId}, null, null, "ts DESC", "1");
            if (query == null || query.getCount() == 0)
            {
                return null;
            } else
            {
                query.moveToFirst();
                bookAndChapId = new StringPair();
                // second takes the chapter id from txt1; first below takes the txt value, which is
                // the same user id used in the filter.
                bookAndChapId.second = query.getString(query.getColumnIndex(COLUMN_SHOWED_CHAPTERID_4));

                reportUnlockException(bookAndChapId);

                bookAndChapId.first = query.getString(query.getColumnIndex(COLUMN_USER_ID_1));
                return bookAndChapId;
            }
        } catch (Exception e)
        {
            LOG.e(e);
        } finally
        {
            Util.close(query);
            setTransactionSuccessful();
            endTransaction();
        }
        return bookAndChapId;
    }

    private void reportUnlockException(StringPair bookAndChapId) {
    }

    /**
     * Returns the ts of every type 5 row with that name, as Long values in a raw List. The list is
     * empty when nothing matches or the query throws.
     */
    public List queryEventAfterTime(String event, long timeStart) {

        List data = new ArrayList();

        Cursor query = null;
        try {
            beginTransaction();
            query = rawQuery("SELECT " + COLUMN_EVENT_DATE + " FROM " + TABLE_NAME + " WHERE " + COLUMN_TYPE + "== ?" + " AND " +  COLUMN_EVENT_NAME + "==?", new String[]{String.valueOf(TYPE_EVENT), event});

            while (query != null && query.moveToNext()) {
                data.add(query.getLong(query.getColumnIndex(COLUMN_TS)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(query);
            setTransactionSuccessful();
            endTransaction();
        }
        return data;

    }

    /**
     * Counts type 5 rows with this name and ts at or after timeStart. With events at ts 100, 200
     * and 300 and timeStart 200, the result is 2. Returns 0 on error.
     */
    public int queryEventNumAfterTime(String eventName, long timeStart) {
        Cursor query = null;
        try {
            beginTransaction();
            /*
             select count(txt) from common where type==5 and txt==? and ts>=?
             */
            query = rawQuery("SELECT " + "COUNT( " + COLUMN_EVENT_NAME + ")" + " FROM "
                            + TABLE_NAME + " WHERE " + COLUMN_TYPE + "==?" + " AND " +
                    COLUMN_EVENT_NAME + "==?" + " AND " + COLUMN_EVENT_DATE + ">=?",
                    new String[]{String.valueOf(TYPE_EVENT), eventName, String.valueOf(timeStart)});

            if (query == null) {
                return 0;
            } else {
                query.moveToFirst();
                return query.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(query);
            setTransactionSuccessful();
            endTransaction();
        }
        return 0;
    }

    /**
     * Passes the start time from DATE as the lower bound; the week and today variants below differ
     * only in that bound.
     */
    public int queryEventNumThisMonth(String eventName) {
        return queryEventNumAfterTime(eventName,DATE.getMonthStartTime());
    }

    public int queryEventNumThisWeek(String eventName) {
        return queryEventNumAfterTime(eventName,DATE.getWeekStartTime());
    }



    public int queryEventNumToday(String eventName) {
        return queryEventNumAfterTime(eventName,DATE.getTodayStartTime());
    }

    /**
     * Returns the ts of the newest type 3 row whose int column equals bookId, or -1 when none
     * exists. Exceptions reach the caller.
     */
    public long queryShelfBookDelTime(int bookId)
    {
        Cursor query = null;
        try
        {
            beginTransaction();
            query = query(null, COLUMN_TYPE + "=? and " + COLUMN_BOOK_ID_3 + "=?", new String[]{String.valueOf(TYPE_SHELF_DEL_BOOK), String.valueOf(bookId)}, null, null, "ts DESC");
            if (query == null || query.getCount() == 0)
            {
                return -1;
            } else
            {
                query.moveToFirst();
                return query.getLong(query.getColumnIndex(COLUMN_TS));
            }

        } finally
        {
            Util.close(query);
            setTransactionSuccessful();
            endTransaction();
        }
    }

    /**
     * Returns the newest type 2 ts for the book and chapter. It stays -1 when nothing matches or
     * the query throws.
     */
    public long queryVoiceWatchAdTimeStamp(String bookId, String chapterId)
    {
        Cursor query = null;
        long watchAdTime = -1;
        try
        {
            beginTransaction();
            query = query(null, COLUMN_TYPE + "=? and " + COLUMN_BOOK_ID_2 + "=?" + " and " + COLUMN_CHAPTER_ID_2 + "=?", new String[]{String.valueOf(TYPE_AD_VOICE_VIDEO), bookId, chapterId}, null, null, "ts DESC");
            if (query == null || query.getCount() == 0)
            {
                watchAdTime = -1;
            } else
            {
                query.moveToFirst();
                watchAdTime = query.getLong(query.getColumnIndex(COLUMN_TS));
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            Util.close(query);
            setTransactionSuccessful();
            endTransaction();
        }
        return watchAdTime;
    }

    /**
     * Rewrites ts, book and duration on every type 1 row for the chapter. A return of 0 means no
     * row for that chapter exists yet.
     */
    public int updateCartoonFullVideoDuration(String bookId, String chapterId, long duration)
    {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_TYPE, TYPE_AD_CARTOON_FULL_VIDEO_DURATION);
        cv.put(COLUMN_TS, Util.getServerTimeOrPhoneTime());
        cv.put(COLUMN_BOOK_ID_2, bookId);
        cv.put(COLUMN_DURATION_1, duration);
        return update(cv, COLUMN_TYPE + "=? and " + COLUMN_CHAPTER_ID_2 + "=?", new String[]{String.valueOf(TYPE_AD_CARTOON_FULL_VIDEO_DURATION), chapterId});
    }

    /**
     * Moves each type 4 row of the user to the new chapter id and the current time, leaving the
     * type and user unchanged.
     */
    public int updateChapUnlockData(String userId, String chapterId)
    {
        long currentTimeStamp = Util.getServerTimeOrPhoneTime();
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_TS, currentTimeStamp);
        cv.put(COLUMN_SHOWED_CHAPTERID_4, chapterId);
        return update(cv, COLUMN_TYPE + "=? and " + COLUMN_USER_ID_1 + "=?", new String[]{String.valueOf(TYPE_CHAP_UNLOCK_VIDO), userId});

    }

    /**
     * Only ts changes in effect, since type is rewritten to the value it is filtered on.
     */
    public int updateVoiceWatchAdTimeStamp(String bookId, String chapterId)
    {
        LOG.E("club_ad", "bookId: " + bookId + " -- chapterId: " + chapterId);
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_TYPE, TYPE_AD_VOICE_VIDEO);
        cv.put(COLUMN_TS, Util.getServerTimeOrPhoneTime());
        return update(cv, COLUMN_TYPE + "=? and " + COLUMN_BOOK_ID_2 + "=?" + " and " + COLUMN_CHAPTER_ID_2 + "=?", new String[]{String.valueOf(TYPE_AD_VOICE_VIDEO), bookId, chapterId});
    }


    /**
     * Same as the other query wrapper, with a limit string passed through to AbsDBAdapter.
     */
    private Cursor query(String[] columns, String selection, String[] selectionArgs, String groupBy, String having,
                         String orderBy,String limit)
    {
        return super.query(TABLE_NAME, columns, selection, selectionArgs, groupBy, having, orderBy,limit);
    }

    /**
     * An empty or null name returns -1 without writing. Otherwise the name goes into txt and the
     * time into ts.
     */
    public long insertEvent(String eventName, long time) {
        if (TextUtils.isEmpty(eventName)) {
            return -1;
        }

        ContentValues cv = new ContentValues();
        cv.put(COLUMN_TYPE, TYPE_EVENT);
        cv.put(COLUMN_EVENT_NAME, eventName);
        cv.put(COLUMN_EVENT_DATE, time);
        return insert(null, cv);
    }


}
