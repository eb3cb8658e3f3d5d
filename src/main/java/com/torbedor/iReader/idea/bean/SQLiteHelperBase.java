package com.torbedor.iReader.idea.bean;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库帮助类的基类
 */
public abstract class SQLiteHelperBase extends SQLiteOpenHelper {

    public SQLiteHelperBase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}
