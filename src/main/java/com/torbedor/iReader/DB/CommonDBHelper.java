package com.torbedor.iReader.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the common database: one table whose rows are told apart by type, with the generic
 * columns txt, txt1, int and ts (see CommonDBAdapter).
 */
public class CommonDBHelper extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "common.db";

    private static final int DATABASE_VER = 1;

    public CommonDBHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VER);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("create table if not exists common (_id integer primary key autoincrement, type integer, ts integer, txt text, txt1 text, int integer)");
        db.execSQL("create index if not exists common_type_index on common (type)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }
}
