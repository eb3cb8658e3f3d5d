/*
 * Stores per-user coin task progress in the CoinTask table opened through DatabaseHelper, and
 * answers whether a user still has an active task of a given type today. The constructor obtains a
 * writable handle through init(). insert and update write rows keyed by uid and task type,
 * stamping the time column with Util.getServerTimeOrPhoneTime(), and deleteStaleTasks removes that
 * uid's rows stamped before today's start. queryTask and hasActiveTask only match rows that are
 * active and stamped after the same start-of-day boundary, so rows from earlier days are ignored
 * even before they are deleted. Each write and read runs inside its own begin, set-successful, end
 * transaction sequence.
 */
package com.dj.cihuai.gold;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.iReader.DB.AbsDBAdapter;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.dj.cihuai.database.DatabaseHelper;

import java.util.Calendar;
import java.util.Date;

public class CoinTaskDbAdapter extends AbsDBAdapter {

    public static final String TABLE_NAME = "CoinTask";
    public static final String DB_NAME = "gold2.db";
    /**
     * STATUS_ACTIVE_STR is the string form bound into the status placeholder of the select
     * queries, so it has to stay equal to STATUS_ACTIVE.
     */
    public static final int STATUS_ACTIVE = 1;
    public static final String STATUS_ACTIVE_STR="1";

    public static final String COLUMN_ID = "_id";
    /**
     * The table uses generic column names such as txt, int and int2; every SQL statement in this
     * class refers to them only through these constants.
     */
    public static final String COLUMN_UID = "txt";
    public static final String COLUMN_GROUP_ID = "int";
    public static final String COLUMN_TYPE = "int2";
    public static final String COLUMN_TOTAL_COUNT = "int3";
    public static final String COLUMN_REMAIN_COUNT = "int4";
    public static final String COLUMN_STATUS = "int5";
    /**
     * int1 receives the type or taskAction argument passed to update and insert, while int2 holds
     * the task's own getType() and is what rows are matched on.
     */
    public static final String COLUMN_INT1 = "int1";
    public static final String COLUMN_TIME = "txt1";
    public static final String COLUMN_TXT2 = "txt2";
    public static final String COLUMN_TXT3 = "txt3";
    public static final String COLUMN_TXT4 = "txt4";
    public static final String COLUMN_TXT5 = "txt5";

    public static final String INVALID_ID = "-1";

    public CoinTaskDbAdapter() {
        init();
    }

    @Override
    public void init() {
        SQLiteOpenHelper helper = new DatabaseHelper(IreaderApplication.getInstance());
        try {
            // A failure in getWritableDatabase is logged rather than thrown, so construction
            // completes but mDB is not assigned.
            mDB = helper.getWritableDatabase();
            LOG.I("gold2", mDB.toString());
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    @Override
    public synchronized void open() {
        super.open();
    }

    @Override
    public synchronized void close() {
        super.close();
        // close also drops the mDB reference, so the closed handle is not kept; init() is what
        // assigns a new one.
        mDB = null;
    }

    // Escapes single quotes so the value can be placed inside a quoted SQL literal
    private static String escape(String value) {
        // String.valueOf turns a null uid into the text "null"; doubling quotes keeps the value
        // inside its SQL literal, for example a'b becomes a''b.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Matches rows on uid plus task.getType() and overwrites group, int1, both counts, status and
     * time; a null task returns false without touching the database, otherwise the execSQL result
     * is returned.
     */
    public boolean update(String uid, GoldTasknd task, int type) {
        if (task == null) {
            return false;
        }
        String sql = "UPDATE "+TABLE_NAME+" SET " + COLUMN_GROUP_ID + " ='" + task.getGroupId()
                + "'," + COLUMN_INT1 + " ='" + type
                + "'," + COLUMN_TOTAL_COUNT + " ='" + task.getTotalCount()
                + "'," + COLUMN_REMAIN_COUNT + " ='" + task.getRemainCount()
                + "'," + COLUMN_STATUS + " ='" + task.getStatus()
                + "'," + COLUMN_TIME + " ='" + Util.getServerTimeOrPhoneTime()
                + "' where  ( " + COLUMN_UID + " ='" + escape(uid) + "'"
                + " and " + COLUMN_TYPE + " ='" + task.getType() + "' ) ";
        beginTransaction();

        boolean r = execSQL(sql);
        LOG.I("Gold2", "db update ,任务:" + task.toString());
        setTransactionSuccessful();
        endTransaction();
        return r;
    }

    /**
     * Adds a new row rather than matching an existing one; taskAction is stored in int1, the same
     * column that update fills from its type argument.
     */
    public boolean insert(String uid, GoldTasknd task, int taskAction) {
        if (task == null) {
            return false;
        }
        String sql = "insert into " + TABLE_NAME + " (" + COLUMN_UID + " ," + COLUMN_GROUP_ID + " ," + COLUMN_INT1 + " ,"
                + COLUMN_TYPE + " ," + COLUMN_TOTAL_COUNT + " ," + COLUMN_REMAIN_COUNT + " ," + COLUMN_STATUS + " ,"
                + COLUMN_TIME + ")"
                + " VALUES " + "('" + escape(uid) + "','" + task.getGroupId() + "','" + taskAction
                + "','" + task.getType() + "','" + task.getTotalCount()
                + "','" + task.getRemainCount() + "','" + task.getStatus() + "','"
                + Util.getServerTimeOrPhoneTime() + "')";
        beginTransaction();
        boolean r = execSQL(sql);
        LOG.I("Gold2", "db insert,任务:" + task.toString());
        setTransactionSuccessful();
        endTransaction();
        return r;
    }

    /**
     * Start of the current day in the device's default time zone, based on server time when
     * available; for example a time of 14:30:15 gives 00:00:00 of the same date.
     */
    private long todayStartMillis() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(Util.getServerTimeOrPhoneTime()));
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Removes every row of this uid whose stored time is below today's start, leaving today's rows
     * in place.
     */
    boolean deleteStaleTasks(String uid) {
        StringBuilder sb = new StringBuilder();
        sb.append("delete from ");
        sb.append(" " + TABLE_NAME + " ");
        sb.append("where ");
        sb.append(COLUMN_UID + "='" + escape(uid) + "'");
        sb.append(" and ");
        sb.append(COLUMN_TIME + "<'" + todayStartMillis() + "'");
        beginTransaction();
        boolean r = execSQL(sb.toString());
        setTransactionSuccessful();
        endTransaction();
        return r;
    }

    /**
     * Returns null when no active row for this uid and type was stamped after today's start;
     * otherwise only group id, remaining count and total count are copied, and the type is not set
     * on the returned task.
     */
    public GoldTasknd queryTask(String uid, int taskType) {
        Cursor c = null;
        GoldTasknd task = null;
        try {
            beginTransaction();
            String sql = "select * from " + TABLE_NAME + " where " + COLUMN_UID + "=?" + " and " + COLUMN_TYPE
                    + "=?" + " and " + COLUMN_STATUS + "=?" + " and " + COLUMN_TIME + ">?" +" order by " + COLUMN_TIME +" DESC ";
            // Arguments follow the four placeholders in order: uid, task type, active status,
            // start of today.
            c = rawQuery(sql, new String[]{uid, "" + taskType, STATUS_ACTIVE_STR,String.valueOf(todayStartMillis())});
            // With the DESC order on time, moveToFirst lands on the most recently stamped matching
            // row, and later rows are not read.
            if (c != null && c.moveToFirst()) {
                task = new GoldTasknd();
                int gId = c.getInt(c.getColumnIndex(COLUMN_GROUP_ID));
                int remain = c.getInt(c.getColumnIndex(COLUMN_REMAIN_COUNT));
                int total = c.getInt(c.getColumnIndex(COLUMN_TOTAL_COUNT));
                task.setGroupId(gId);
                task.setRemainCount(remain);
                task.setTotalCount(total);
            }
        } catch (SQLiteException e) {
            // ignored; returns whatever was read so far
        } finally {
            Util.close(c);
            setTransactionSuccessful();
            endTransaction();
        }
        return task;
    }

    /**
     * Runs the same query as queryTask but only checks whether any row matches, logging the
     * outcome with uid and type.
     */
    public boolean hasActiveTask(String uid, int taskType) {
        boolean result = false;
        Cursor c = null;
        try {
            beginTransaction();
            String sql = "select * from " + TABLE_NAME + " where " + COLUMN_UID + "=?" + " and " + COLUMN_TYPE
                    + "=?" + " and " + COLUMN_STATUS + "=?" + " and " + COLUMN_TIME + ">?"+" order by " + COLUMN_TIME +" DESC ";
            c = rawQuery(sql, new String[]{uid, "" + taskType, STATUS_ACTIVE_STR,String.valueOf(todayStartMillis())});
            if (c != null && c.getCount() > 0) {
                result = true;
            }
        } catch (SQLiteException e) {
            LOG.e(e);
        } finally {
            Util.close(c);
            setTransactionSuccessful();
            endTransaction();
        }

        LOG.I("Gold2", "db queryHasTask 结果:" + result + ",uid=" + uid + ",type=" + taskType);

        return result;
    }
}
