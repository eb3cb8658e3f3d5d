/*
 * Creates cloud.db on the application context under the adapter's version, building the current
 * account's book table when the file is first created.
 */
package com.dj.cihuai.cloud;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.iReader.app.IreaderApplication;

public class CloudDbHelper extends SQLiteOpenHelper {

    public CloudDbHelper() {
        super(IreaderApplication.getInstance(), CloudBookAdapter.DB_NAME, null, CloudBookAdapter.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only the table for the user signed in at creation time is made here.
        db.execSQL(CloudBookAdapter.getSQLCreateBookList());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
