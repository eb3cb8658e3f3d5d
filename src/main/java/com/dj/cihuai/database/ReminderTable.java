/*
 * Holds one lazily created instance that owns the open helper for the reminder database, whose one
 * table records a book id, calendar event id, title and reminder time per row. getTable builds it
 * from the app context on first use, and delete removes rows by a raw where clause.
 */
package com.dj.cihuai.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.iReader.app.APP;

/**
 * The reading reminders put into the calendar (reminder.db): which book, which calendar event,
 * and when.
 */
public class ReminderTable {

    static final String DB_NAME = "reminder.db";
    static final int DB_VERSION = 1;
    public static final String TABLE_NAME = "reminder";

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER, event_id INTEGER, "
                    + "title TEXT, remind_time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static volatile ReminderTable sTable;

    private final Helper helper;

    private ReminderTable(Context context) {
        helper = new Helper(context);
    }

    public static ReminderTable getTable() {
        if (sTable == null) {
            synchronized (ReminderTable.class) {
                // Second check inside the lock, with sTable volatile, so threads racing on first
                // use build only one instance.
                if (sTable == null) {
                    sTable = new ReminderTable(APP.getAppContext());
                }
            }
        }
        return sTable;
    }

    /** Deletes the rows matching where (all rows for null); returns how many went. */
    public int delete(String where) {
        // where goes in with no bind arguments, so any values must already be in the string; the
        // first write open creates the database.
        return helper.getWritableDatabase().delete(TABLE_NAME, where, null);
    }
}
