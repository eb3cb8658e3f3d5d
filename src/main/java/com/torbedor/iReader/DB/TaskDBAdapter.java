/*
 * Keeps reading time and reading-feature bits in a SQLite database, which is opened once in the
 * singleton's constructor. ReadTimeTask values are written under their day, user, book and format
 * into three tables of the same shape. Pending rows are overwritten with the day's full total,
 * while history and accumulate rows are added to. Queries sum seconds for one key, per book or per
 * day, or turn rows into JSON whose times pass through ReadTaskUploader.xorEncodeInt. Feature bits
 * are ORed into one row per day and ORed across days when read, and the clear methods delete rows
 * by day or by user.
 */
package com.torbedor.iReader.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.task.FeatureBits;
import com.torbedor.iReader.task.ReadTaskUploader;
import com.torbedor.iReader.task.ReadTimeTask;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reading time and reading features waiting for upload (task.db).
 *
 * <p>readtask: the reading time of a day per user, book and format, as it is uploaded; the rows
 * up to the upload day are removed after an upload. readhistory: reading time of former days not
 * uploaded yet. readaccumulate: the total reading time per day, user and book, which stays (it
 * answers the duration queries). feature: the reading feature bits of a day.
 */
public class TaskDBAdapter extends AbsDBAdapter
{
    private static final String DATABASE_NAME = "task.db";

    /**
     * onCreate runs only when the database file does not exist yet, and onUpgrade does nothing, so
     * a higher version leaves existing tables as they are.
     */
    private static final int DATABASE_VER = 1;

    /**
     * Columns of the feature words, one per word of FeatureBits.
     */
    public static final String[] KEY_FEATURES =
    {
            "feature1", "feature2", "feature3"
    };

    private static final String TABLE_READ_TASK = "readtask";

    private static final String TABLE_READ_HISTORY = "readhistory";

    private static final String TABLE_READ_ACCUMULATE = "readaccumulate";

    private static final String TABLE_FEATURE = "feature";

    /**
     * Shared by the three reading-time tables so that setSeconds and querySeconds work on any of
     * them; no unique constraint covers (day, user, bookid, format), so one row per key depends on
     * setSeconds trying an update before it inserts.
     */
    private static final String READ_COLUMNS = "id integer primary key autoincrement, day text, user text, "
            + "bookid text, chapterid text, format text, seconds integer";

    /**
     * volatile so that a thread that sees a non-null reference in the unlocked check of
     * getInstance also sees a fully constructed adapter.
     */
    private static volatile TaskDBAdapter sInstance;

    private TaskDBAdapter()
    {
        // The database is opened here, so the first getInstance call does disk work on the calling
        // thread.
        init();
    }

    public static TaskDBAdapter getInstance()
    {
        if (sInstance == null)
        {
            synchronized (TaskDBAdapter.class)
            {
                if (sInstance == null)
                {
                    sInstance = new TaskDBAdapter();
                }
            }
        }
        return sInstance;
    }

    private static class DBHelper extends SQLiteOpenHelper
    {
        DBHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VER);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            db.execSQL("create table if not exists " + TABLE_READ_TASK + " (" + READ_COLUMNS + ")");
            db.execSQL("create table if not exists " + TABLE_READ_HISTORY + " (" + READ_COLUMNS + ")");
            db.execSQL("create table if not exists " + TABLE_READ_ACCUMULATE + " (" + READ_COLUMNS + ")");
            // For the three column names the statement reads "create table if not exists feature
            // (day text primary key, feature1 integer default 0, feature2 integer default 0,
            // feature3 integer default 0)"; day as primary key is what lets the REPLACE insert
            // keep one row per day.
            StringBuilder sb = new StringBuilder("create table if not exists " + TABLE_FEATURE + " (day text primary key");
            for (String key : KEY_FEATURES)
            {
                sb.append(", ").append(key).append(" integer default 0");
            }
            sb.append(")");
            db.execSQL(sb.toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        }
    }

    @Override
    public void init()
    {
        SQLiteOpenHelper helper = new DBHelper(IreaderApplication.getInstance());
        // A failure to open is logged and not rethrown, so the adapter exists without a usable
        // database, and later calls fail inside their own try blocks.
        try
        {
            mDB = helper.getWritableDatabase();
        } catch (Throwable e)
        {
            LOG.e(e);
        }
    }

    /**
     * "yyyy-MM-dd" of the date.
     */
    private static String dayOf(Date date)
    {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. Locale.US
        // keeps the digits ASCII, and the zero-padded year-month-day text sorts like the dates,
        // which the day >= ?, day <= ? and order by day desc queries rely on.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    private static String today()
    {
        // Formatted in the device's default time zone, so the day boundary follows local midnight.
        return dayOf(new Date(Util.getServerTimeOrPhoneTime()));
    }

    /**
     * Returns the first column of the first row, or 0 when there is no row or the query throws.
     * sum() over no matching rows gives SQL NULL, which getInt reads as 0.
     */
    private int querySum(String sql, String[] selectionArgs)
    {
        Cursor cursor = null;
        try
        {
            cursor = rawQuery(sql, selectionArgs);
            if (cursor.moveToFirst())
            {
                return cursor.getInt(0);
            }
        } catch (Exception e)
        {
            LOG.e(e);
        } finally
        {
            Util.close(cursor);
        }
        return 0;
    }

    /**
     * Sets the seconds of the task's row (day, user, book, format), adding the row if it is
     * missing.
     */
    private void setSeconds(String table, ReadTimeTask task, int seconds)
    {
        // Only these four columns form the key; chapterid is not part of it, so a later call
        // overwrites the row's chapter along with its seconds.
        String[] where = new String[]
        {
                dayOf(task.getDate()), task.getUserName(), task.bookId, task.format
        };
        ContentValues values = new ContentValues();
        values.put("chapterid", task.getChapterId());
        values.put("seconds", seconds);
        try
        {
            // update returns the number of rows changed. When it is 0, no row matches, so the key
            // columns are added to the same values and a new row is inserted. If several rows
            // matched, all of them get the same seconds.
            if (mDB.update(table, values, "day = ? and user = ? and bookid = ? and format = ?", where) == 0)
            {
                values.put("day", where[0]);
                values.put("user", where[1]);
                values.put("bookid", where[2]);
                values.put("format", where[3]);
                mDB.insert(table, null, values);
            }
        } catch (Exception e)
        {
            LOG.e(e);
        }
    }

    private int querySeconds(String table, ReadTimeTask task)
    {
        // Sums instead of reading a single row, so a missing row yields 0 and any duplicate rows
        // for the key are counted together.
        return querySum("select sum(seconds) from " + table + " where day = ? and user = ? and bookid = ? and format = ?", new String[]
        {
                dayOf(task.getDate()), task.getUserName(), task.bookId, task.format
        });
    }

    /**
     * Stored reading time of the task's day, user, book and format, not uploaded yet.
     */
    public int queryTodayReadTaskByBook(ReadTimeTask task)
    {
        return querySeconds(TABLE_READ_TASK, task);
    }

    /**
     * The task carries the whole time of its day (stored time included).
     */
    public void saveTodayReadTask(ReadTimeTask task)
    {
        // Overwrites rather than adds: saving a 300-second task twice leaves 300 in the row.
        setSeconds(TABLE_READ_TASK, task, task.getDurationSeconds());
    }

    public void saveHistroyReadTime(ReadTimeTask task)
    {
        // Read, add, then write: a stored 120 plus a 60-second task writes 180.
        setSeconds(TABLE_READ_HISTORY, task, querySeconds(TABLE_READ_HISTORY, task) + task.getDurationSeconds());
    }

    /**
     * Adds the task's time to the lasting total of its day, user and book.
     */
    public void saveTodayAcculateReadTime(ReadTimeTask task)
    {
        // Added the same way as history, but the clear methods delete nothing from this table, so
        // these totals stay for the duration queries.
        setSeconds(TABLE_READ_ACCUMULATE, task, querySeconds(TABLE_READ_ACCUMULATE, task) + task.getDurationSeconds());
    }

    /**
     * Today's reading time of a book, all users, in seconds.
     */
    public int queryBookTodayReadDuration(String bookId)
    {
        // Sums over every user and format of the book for today's day string.
        return querySum("select sum(seconds) from " + TABLE_READ_ACCUMULATE + " where day = ? and bookid = ?", new String[]
        {
                today(), bookId
        });
    }

    public int queryTotalReadTimeForBook(String userName, String bookId)
    {
        // Sums every day and format of the book for that user; String.valueOf binds a null
        // userName as the text "null", not as SQL NULL.
        return querySum("select sum(seconds) from " + TABLE_READ_ACCUMULATE + " where user = ? and bookid = ?", new String[]
        {
                String.valueOf(userName), bookId
        });
    }

    /**
     * date: "yyyy-MM-dd".
     */
    public int queryBookReadDurationForSpecificDate(String userName, String date, String bookId)
    {
        // The date is compared as text, so it must match dayOf's zero-padded form exactly to find
        // rows.
        return querySum("select sum(seconds) from " + TABLE_READ_ACCUMULATE + " where user = ? and day = ? and bookid = ?", new String[]
        {
                String.valueOf(userName), date, bookId
        });
    }

    /**
     * Reading time of each book over the last days (today included), in seconds; books without
     * time are left out.
     */
    public HashMap<String, Integer> queryEachBookLastDaysReadTime(int days, List<String> bookIds)
    {
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        if (bookIds == null || bookIds.isEmpty())
        {
            return map;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Util.getServerTimeOrPhoneTime());
        // The start day is days - 1 before today: days = 7 covers today and the six days before
        // it, days = 1 covers today only, and days = 0 moves the start to tomorrow.
        calendar.add(Calendar.DAY_OF_MONTH, -(days - 1));
        // Slot 0 holds the start day and slots 1..n hold the book ids, in the same order as the
        // placeholders in the SQL.
        String[] selectionArgs = new String[bookIds.size() + 1];
        selectionArgs[0] = dayOf(calendar.getTime());
        StringBuilder in = new StringBuilder();
        for (int i = 0; i < bookIds.size(); i++)
        {
            // One placeholder per id, so three ids build "?, ?, ?".
            in.append(i == 0 ? "?" : ", ?");
            selectionArgs[i + 1] = bookIds.get(i);
        }
        Cursor cursor = null;
        try
        {
            // Books with no rows in the range form no group and so get no map entry; on an error
            // the map keeps whatever entries were read before it.
            cursor = rawQuery("select bookid, sum(seconds) from " + TABLE_READ_ACCUMULATE + " where day >= ? and bookid in (" + in
                    + ") group by bookid", selectionArgs);
            while (cursor.moveToNext())
            {
                map.put(cursor.getString(0), cursor.getInt(1));
            }
        } catch (Exception e)
        {
            LOG.e(e);
        } finally
        {
            Util.close(cursor);
        }
        return map;
    }

    /**
     * The stored reading time of a user, per day (newest day first).
     */
    public Map<String, List<ReadTimeTask>> getReadTimeMap(String userName)
    {
        // A LinkedHashMap keeps insertion order, so the day keys follow the query's descending day
        // order.
        Map<String, List<ReadTimeTask>> map = new LinkedHashMap<String, List<ReadTimeTask>>();
        Cursor cursor = null;
        try
        {
            cursor = rawQuery("select day, chapterid, format, bookid, seconds from " + TABLE_READ_TASK
                    + " where user = ? order by day desc", new String[]
            {
                    String.valueOf(userName)
            });
            // One formatter is reused for every row of this call.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            while (cursor.moveToNext())
            {
                String day = cursor.getString(0);
                // The columns go to the ReadTimeTask constructor in select order: chapterid,
                // format, bookid, seconds.
                ReadTimeTask task = new ReadTimeTask(format.parse(day), userName, cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getInt(4));
                List<ReadTimeTask> list = map.get(day);
                if (list == null)
                {
                    list = new ArrayList<ReadTimeTask>();
                    map.put(day, list);
                }
                list.add(task);
            }
        } catch (Exception e)
        {
            // A parse or query failure ends the loop, and the map keeps the days read so far.
            LOG.e(e);
        } finally
        {
            Util.close(cursor);
        }
        return map;
    }

    /**
     * The where text is concatenated into the SQL, so callers pass fixed text with ? placeholders
     * and put the values in selectionArgs. Each row becomes an object with keys day, bid, format
     * and time, and the seconds go through ReadTaskUploader.xorEncodeInt.
     */
    private JSONArray toJson(String table, String where, String[] selectionArgs)
    {
        JSONArray array = new JSONArray();
        Cursor cursor = null;
        try
        {
            cursor = rawQuery("select day, bookid, format, seconds from " + table + " where " + where, selectionArgs);
            while (cursor.moveToNext())
            {
                JSONObject item = new JSONObject();
                item.put("day", cursor.getString(0));
                item.put("bid", cursor.getString(1));
                item.put("format", cursor.getString(2));
                item.put("time", ReadTaskUploader.xorEncodeInt(cursor.getInt(3)));
                array.put(item);
            }
        } catch (Exception e)
        {
            // Catches JSONException from put as well as query errors; the array then holds the
            // rows added before the failure.
            LOG.e(e);
        } finally
        {
            Util.close(cursor);
        }
        return array;
    }

    public JSONArray getHistroyReadTimeJson(String userName)
    {
        // Covers every day of the user's history rows, unlike getTodayReadTimeJson, which also
        // filters by day.
        return toJson(TABLE_READ_HISTORY, "user = ?", new String[]
        {
                String.valueOf(userName)
        });
    }

    /**
     * date: "yyyy-MM-dd".
     */
    public JSONArray getTodayReadTimeJson(String userName, String date)
    {
        return toJson(TABLE_READ_TASK, "user = ? and day = ?", new String[]
        {
                String.valueOf(userName), date
        });
    }

    /**
     * ORs the bits of the task into the feature row of today.
     */
    public void insertFeatureTask(FeatureBits bits)
    {
        String day = today();
        // Because day is the primary key, this ORs at most one stored row, and it yields zeros
        // when today has none.
        long[] stored = queryFeatures("day = ?", new String[]
        {
                day
        });
        ContentValues values = new ContentValues();
        values.put("day", day);
        // Stops at the smaller of the column count and bits.getFeatureCount(). For example, stored
        // 0b0101 ORed with 0b0011 gives 0b0111. REPLACE deletes the old row before inserting, so
        // any column left out of values drops back to its default 0.
        for (int i = 0; i < KEY_FEATURES.length && i < bits.getFeatureCount(); i++)
        {
            values.put(KEY_FEATURES[i], stored[i] | bits.getFeature(i));
        }
        try
        {
            mDB.insertWithOnConflict(TABLE_FEATURE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e)
        {
            LOG.e(e);
        }
    }

    /**
     * The feature bits of all days not uploaded yet, ORed together.
     */
    public long[] queryFeatureAccumulate()
    {
        // A null where selects every row of the table, so the bits of all stored days are merged.
        return queryFeatures(null, null);
    }

    private long[] queryFeatures(String where, String[] selectionArgs)
    {
        // Starts from zeros, which is also the result when there are no rows or the query fails.
        long[] result = new long[KEY_FEATURES.length];
        Cursor cursor = null;
        try
        {
            // Columns are requested in KEY_FEATURES order, so cursor index i matches result index
            // i.
            cursor = query(TABLE_FEATURE, KEY_FEATURES, where, selectionArgs, null, null, null);
            while (cursor.moveToNext())
            {
                for (int i = 0; i < KEY_FEATURES.length; i++)
                {
                    result[i] |= cursor.getLong(i);
                }
            }
        } catch (Exception e)
        {
            LOG.e(e);
        } finally
        {
            Util.close(cursor);
        }
        return result;
    }

    /**
     * After an upload: the reading time and features up to the day of the date are removed.
     */
    public void clearReadAndFeatureTask(Date date)
    {
        String day = dayOf(date);
        // Both deletes run in one transaction, so the read-task and feature rows go together or
        // not at all. The day <= ? text comparison covers the given day and every earlier one.
        beginTransaction();
        try
        {
            mDB.delete(TABLE_READ_TASK, "day <= ?", new String[]
            {
                    day
            });
            mDB.delete(TABLE_FEATURE, "day <= ?", new String[]
            {
                    day
            });
            setTransactionSuccessful();
        } catch (Exception e)
        {
            LOG.e(e);
        } finally
        {
            endTransaction();
        }
    }

    /**
     * After an upload: the history of the account is removed when the uploaded data held it.
     */
    public void clearTodayHistroyReadtime(String postJson, String userName)
    {
        // Only an empty or null postJson stops the delete. Its content is not examined further, so
        // all history rows of the user are removed whatever it holds.
        if (TextUtils.isEmpty(postJson))
        {
            return;
        }
        try
        {
            mDB.delete(TABLE_READ_HISTORY, "user = ?", new String[]
            {
                    String.valueOf(userName)
            });
        } catch (Exception e)
        {
            LOG.e(e);
        }
    }
}
