/*
 * Wraps one SQLiteDatabase held in mDB, which subclasses set up in init(). open() calls init()
 * only when no open database is held. close() closes the database but keeps the reference, so a
 * later open() finds isOpen() false and runs init() again. The transaction helpers do nothing when
 * mDB is null. The query, insert, update, delete and compile helpers pass straight to mDB and need
 * it set. generateCreateTableSql only builds the statement text, for execSQL to run.
 */
package com.torbedor.iReader.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.torbedor.iReader.tools.LOG;

import java.util.List;

/**
 * Base of the database adapters: holds the open database and passes the common calls to it.
 * Subclasses open mDB in init().
 */
public abstract class AbsDBAdapter
{
    protected SQLiteDatabase mDB;

    /**
     * A column of a table to create: name and type (with its constraints).
     */
    public static class Field
    {
        public String FieldName;

        public String FieldType;

        public Field(String fieldName, String fieldType)
        {
            FieldName = fieldName;
            FieldType = fieldType;
        }
    }

    public abstract void init();

    /**
     * Synchronized, as close() is, so an open and a close on the same adapter cannot interleave.
     */
    public synchronized void open()
    {
        if (!isOpen())
        {
            init();
        }
    }

    public synchronized void close()
    {
        if (mDB != null)
        {
            mDB.close();
        }
    }

    public boolean isOpen()
    {
        return mDB != null && mDB.isOpen();
    }

    /**
     * "create table if not exists" with the fields in order and, when keys are given, a primary
     * key over them.
     */
    public String generateCreateTableSql(String tableName, List<Field> fields, String... primaryKeys)
    {
        // Example: table "t", fields (id, "integer") and (name, "text"), key "id" gives "create
        // table if not exists t (id integer, name text, primary key (id));".
        StringBuilder sb = new StringBuilder();
        sb.append("create table if not exists ").append(tableName).append(" (");
        for (int i = 0; i < fields.size(); i++)
        {
            Field field = fields.get(i);
            if (i != 0)
            {
                sb.append(", ");
            }
            sb.append(field.FieldName).append(" ").append(field.FieldType);
        }
        // With no keys, or a null array, the primary key clause is left out entirely.
        if (primaryKeys != null && primaryKeys.length > 0)
        {
            sb.append(", primary key (");
            for (int i = 0; i < primaryKeys.length; i++)
            {
                if (i != 0)
                {
                    sb.append(", ");
                }
                sb.append(primaryKeys[i]);
            }
            sb.append(")");
        }
        sb.append(");");
        return sb.toString();
    }

    public void beginTransaction()
    {
        if (mDB != null)
        {
            mDB.beginTransaction();
        }
    }

    public void setTransactionSuccessful()
    {
        if (mDB != null && mDB.inTransaction())
        {
            mDB.setTransactionSuccessful();
        }
    }

    public void endTransaction()
    {
        // SQLiteDatabase.endTransaction throws when no transaction is active, so the inTransaction
        // check turns an unmatched call into a no-op.
        if (mDB != null && mDB.inTransaction())
        {
            mDB.endTransaction();
        }
    }

    public SQLiteStatement compileStatement(String sql)
    {
        // This and the helpers below need open() first; with mDB null they throw
        // NullPointerException.
        return mDB.compileStatement(sql);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs)
    {
        return mDB.rawQuery(sql, selectionArgs);
    }

    public Cursor execRawQuery(String sql)
    {
        return mDB.rawQuery(sql, null);
    }

    /**
     * Returns false when the statement fails; the error is logged.
     */
    public boolean execSQL(String sql)
    {
        // Any failure of the statement is caught here, so callers learn of it only through the
        // returned false.
        try
        {
            mDB.execSQL(sql);
            return true;
        } catch (Exception e)
        {
            LOG.E("DB", e.toString());
            return false;
        }
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy)
    {
        return mDB.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit)
    {
        return mDB.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public long insert(String table, String nullColumnHack, ContentValues values)
    {
        // Returns the new row id, or -1 when the insert fails.
        return mDB.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs)
    {
        // Returns the number of rows changed.
        return mDB.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs)
    {
        // Returns the number of rows removed.
        return mDB.delete(table, whereClause, whereArgs);
    }
}
