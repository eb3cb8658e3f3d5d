/*
 * Opens the chapter vote database under the name or path chosen by ChapVoteDBAdpater, and builds
 * its chapVote and failvote tables from the create statements that adapter generates.
 */
package com.torbedor.iReader.DB;

import android.database.sqlite.SQLiteDatabase;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.idea.bean.SQLiteHelperBase;
import com.torbedor.iReader.tools.STR;

/**
 * 章节打赏 创建数据库
 * 
 */
public class ChapVoteDBHelper extends SQLiteHelperBase
{

    public ChapVoteDBHelper(String name)
    {
        // An empty name gives the bare file name chapvote.db. Otherwise name is a directory prefix
        // joined directly to chapvote.db, with no separator added here.
        super(IreaderApplication.getInstance(), STR.isEmpty(name) ? ChapVoteDBAdpater.DATABASE_NAME : name + ChapVoteDBAdpater.DATABASE_NAME, null, ChapVoteDBAdpater.DATABASE_VER);
    }

    private void createTable(SQLiteDatabase db)
    {
        db.execSQL(ChapVoteDBAdpater.getInstance().getSQLCreateVoteCount());
        db.execSQL(ChapVoteDBAdpater.getInstance().getSQLCreateFailVote());
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        createTable(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Runs the same create statements as onCreate when the stored version is above
        // DATABASE_VER.
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }

}
