/*
 * Keeps each account's cloud book shelf in one SQLite database, with a separate table per user
 * name. Every query, insert and delete calls getTableName() at the moment it runs, so switching
 * the signed-in account switches the table those calls touch. Rows are turned into CloudBook
 * objects by readBook, which also adjusts the file path to the epub form found on disk. A status
 * of 1 hides a row: the list queries skip it, and deleteStaleBooks prunes such rows. The single
 * adapter owns the database handle, and close() drops both the handle and the shared instance.
 */
package com.dj.cihuai.cloud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.torbedor.iReader.DB.AbsDBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide adapter reached through getInstance(); the constructor opens the database at once
 * through init().
 */
public class CloudBookAdapter extends AbsDBAdapter {

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_BOOK_ID = "bookid";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_PATH = "path";
    public static final String COLUMN_AUTHOR = "author";
    public static final String COLUMN_UPDATE_TIME = "updatetime";
    public static final String COLUMN_LASTEST_CID = "lastestcid";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_PINYIN = "pinyin";
    public static final String COLUMN_PINYIN_ALL = "pinyinall";
    public static final String COLUMN_EXT_TXT1 = "ext_txt1";
    public static final String COLUMN_EXT_TXT2 = "ext_txt2";
    public static final String COLUMN_EXT_TXT3 = "ext_txt3";
    public static final String COLUMN_EXT_TXT4 = "ext_txt4";
    public static final String COLUMN_EXT_TXT5 = "ext_txt5";
    /**
     * Joined with the current user name to form the table name, for example a user "abc" gets the
     * table cloudbook_abc.
     */
    public static final String TABLE_PREFIX = "cloudbook_";
    public static final String DB_NAME = "cloud.db";
    /**
     * Passed to CloudDbHelper as the schema version; onCreate builds the table only when the
     * database file is first created.
     */
    public static final int DB_VERSION = 10;

    /**
     * Cleared by close(), so the next getInstance() call builds a new adapter and reopens the
     * database.
     */
    private static CloudBookAdapter sInstance;

    private CloudBookAdapter() {
        init();
    }

    /**
     * Returns null rather than an empty list when the cursor is null or has no rows; the cursor is
     * left open for the caller to close.
     */
    public static List<CloudBook> readBookList(Cursor cur) {
        List<CloudBook> beans = null;
        if (cur != null && cur.getCount() > 0) {
            beans = new ArrayList<CloudBook>();
            while (cur.moveToNext()) {
                CloudBook bean = readBook(cur);
                beans.add(bean);
            }
        }
        return beans;
    }

    /**
     * Reads the row the cursor is on. ext_txt1 holds the serialized-epub flag and ext_txt2 holds
     * the asset flag, both read as ints.
     */
    public static CloudBook readBook(Cursor cur) {
        CloudBook book = new CloudBook();
        book.mBookId = cur.getInt(cur.getColumnIndex(COLUMN_BOOK_ID));
        book.mAuthor = cur.getString(cur.getColumnIndex(COLUMN_AUTHOR));
        book.mLastestCid = cur.getInt(cur.getColumnIndex(COLUMN_LASTEST_CID));
        book.mResType = cur.getInt(cur.getColumnIndex(COLUMN_TYPE));
        book.mUpdateTime = cur.getLong(cur.getColumnIndex(COLUMN_UPDATE_TIME));
        book.setBookName(cur.getString(cur.getColumnIndex(COLUMN_NAME)));
        book.setPinYinAll(cur.getString(cur.getColumnIndex(COLUMN_PINYIN_ALL)));
        book.mEpubSerial = cur.getInt(cur.getColumnIndex(COLUMN_EXT_TXT1));
        book.mIsAsset = cur.getInt(cur.getColumnIndex(COLUMN_EXT_TXT2));
        String path = cur.getString(cur.getColumnIndex(COLUMN_PATH));
        // Example for type 1: stored path /b/abc.epub is missing and the book is not marked
        // serialized, so the flag becomes 1 and the path becomes the serialized dir for mBookId
        // plus abc.zyepub.
        if (book.mResType == 1) {
            if (!book.isEpubSerial() && !FILE.isExist(path)) {
                book.mEpubSerial = 1;
                path = PATH.getSerializedEpubBookDir(book.mBookId) + FILE.getNameNoPostfix(path) + ".zyepub";
            }
        }

        // 序列化epub已有普通epub文件时，改用普通epub路径
        if (book.isEpubSerial()) {
            // Example: a path ending in abc.zyepub gives PATH.getBookDir() plus abc.epub; if that
            // file exists it wins and the flag drops back to 0.
            String defaultPath = PATH.getBookDir() + FILE.getNameNoPostfix(path) + ".epub";
            if (FILE.isExist(defaultPath)) {
                book.mEpubSerial = 0;
                path = defaultPath;
            }
        }
        book.setFilePath(path);
        return book;
    }

    /**
     * Double-checked locking: only the first caller that finds sInstance null under the class lock
     * creates the adapter.
     */
    public static CloudBookAdapter getInstance() {
        if (sInstance == null) {
            synchronized (CloudBookAdapter.class) {
                if (sInstance == null) {
                    sInstance = new CloudBookAdapter();
                }
            }
        }
        return sInstance;
    }

    public static String getTableName() {
        // 每个账号对应一个表名
        return TABLE_PREFIX + Account.getInstance().getUserName();
    }

    /**
     * Builds the CREATE TABLE text for the current account's table. The UNIQUE bookid column is
     * what lets "insert or replace" in saveBooks and replaceBook overwrite an existing row for the
     * same book instead of adding a second one.
     */
    public static String getSQLCreateBookList() {
        List<Field> fields = new ArrayList<Field>();
        fields.add(new Field(COLUMN_ID, "integer primary key autoincrement"));
        fields.add(new Field(COLUMN_BOOK_ID, "integer UNIQUE"));
        fields.add(new Field(COLUMN_NAME, "text"));
        fields.add(new Field(COLUMN_PATH, "text"));
        fields.add(new Field(COLUMN_AUTHOR, "text"));
        fields.add(new Field(COLUMN_UPDATE_TIME, "text"));
        fields.add(new Field(COLUMN_LASTEST_CID, "integer"));
        fields.add(new Field(COLUMN_TYPE, "text"));
        fields.add(new Field(COLUMN_STATUS, "text"));
        fields.add(new Field(COLUMN_PINYIN, "text"));
        fields.add(new Field(COLUMN_PINYIN_ALL, "text"));
        fields.add(new Field(COLUMN_EXT_TXT1, "text"));
        fields.add(new Field(COLUMN_EXT_TXT2, "text"));
        fields.add(new Field(COLUMN_EXT_TXT3, "text"));
        fields.add(new Field(COLUMN_EXT_TXT4, "text"));
        fields.add(new Field(COLUMN_EXT_TXT5, "text"));

        final String tableName = getTableName();
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("create table if not exists ");
        sBuilder.append(tableName);
        sBuilder.append(" (");
        final int count = fields.size();
        Field field;
        for (int i = 0; i < count; i++) {
            field = fields.get(i);
            if (field != null) {
                sBuilder.append(field.FieldName);
                sBuilder.append(" ");
                sBuilder.append(field.FieldType);
                // A comma is added after every column except the last, so the list ends with the
                // column type right before ");".
                if (i != count - 1) {
                    sBuilder.append(",");
                }
            }
        }
        sBuilder.append(");");
        return sBuilder.toString();
    }

    /**
     * Plain concatenation, so tempPath must already end with a separator: "/data/x/" gives
     * "/data/x/cloud.db".
     */
    public static String getDbPath(String tempPath) {
        StringBuilder sb = new StringBuilder();
        sb.append(tempPath);
        sb.append(DB_NAME);
        return sb.toString();
    }

    /**
     * Returns visible books newest first, or null if there are none or the query throws. page is
     * appended as the SQL offset, so it is the count of rows to skip: page 40, limit 20 returns
     * rows 41 to 60.
     */
    public List<CloudBook> queryBooksPage(int page, int limit) {
        List<CloudBook> beans = null;
        Cursor c = null;
        try {
            String table = getTableName();
            StringBuilder sb = new StringBuilder();
            sb.append("select * from ");
            sb.append(table);
            sb.append(" where ");
            sb.append(COLUMN_STATUS);
            sb.append(" <> 1 ");
            sb.append("order by ");
            sb.append(COLUMN_UPDATE_TIME);
            sb.append(" desc");
            sb.append(" limit ");
            sb.append(limit);
            sb.append(" offset ");
            sb.append(page);
            c = rawQuery(sb.toString(), null);
            if (c != null && c.getCount() > 0) {
                beans = new ArrayList<CloudBook>();
                while (c.moveToNext()) {
                    CloudBook item = readBook(c);
                    beans.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(c);
        }

        return beans;
    }

    /**
     * 尝试找到一个拥有最新已经存在的cloud表的用户名。
     */
    public String findStoredUserName() {
        String userName = null;
        Cursor cursor = null;
        try {
            // The LIKE pattern matches any schema object whose name starts with the prefix; only
            // the first returned row is used.
            String selection = "select name from sqlite_master where name like ?";
            cursor = rawQuery(selection, new String[] {
                TABLE_PREFIX + "%"
            });

            if (cursor != null && cursor.moveToFirst()) {
                String tableName = cursor.getString(cursor.getColumnIndex("name"));
                // Stripping the prefix turns a table name such as cloudbook_abc back into the user
                // name abc.
                userName = tableName.substring(TABLE_PREFIX.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
        }

        return userName;
    }

    /**
     * Returns true only when sqlite_master has a table row with this exact name; a null cursor, no
     * row, or any exception gives false.
     */
    public boolean tableExists(String tableName) {
        Cursor cursor = null;
        try {
            cursor = rawQuery("select * from sqlite_master where type=? and name=?", new String[] {
                    "table", tableName
            });
            if (cursor == null) {
                return false;
            } else {
                if (cursor.moveToFirst() == false) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            Util.close(cursor);
        }

        return true;
    }

    /**
     * bookIds must be a comma-separated id list, for example "3,7", which is placed inside IN
     * (...). Setting status to 1 hides the rows from every list query here; returns true if at
     * least one row changed.
     */
    public boolean hideBooks(String bookIds) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_STATUS, 1);
        return update(getTableName(), values, COLUMN_BOOK_ID + " in (" + bookIds + ")", null) > 0;
    }

    /**
     * Takes the largest update time over all rows, hidden ones included. Returns 0 when the table
     * is empty, when the query fails, or when the cursor has no first row.
     */
    public long getLastUpdateTime() {
        long latestUpdateTime = 0;
        Cursor cursor = null;
        try {
            cursor = rawQuery("select max(updatetime) from " + getTableName(), null);
            if (cursor != null && cursor.moveToFirst()) {
                latestUpdateTime = cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cursor);
        }

        return latestUpdateTime;
    }

    /**
     * Same visible-row filter as the paged query, but ordered by the pinyin column and without a
     * limit; null when there are no rows.
     */
    public List<CloudBook> queryAllBooks() {
        List<CloudBook> beans = null;

        Cursor c = null;
        try {
            String sql = "select * from " + getTableName() + " where " + COLUMN_STATUS
                    + " <> 1 order by " + COLUMN_PINYIN; // 按照拼音排列
            c = rawQuery(sql, null);
            if (c != null && c.getCount() > 0) {
                beans = new ArrayList<CloudBook>();

                while (c.moveToNext()) {
                    CloudBook item = readBook(c);
                    beans.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(c);
        }
        return beans;
    }

    /**
     * The caller owns the returned cursor and must close it; unlike the list methods, exceptions
     * from rawQuery are not caught here.
     */
    public Cursor queryBooksCursor() {
        // 将新的书排到前面
        String sql = "select * from " + getTableName() + " where " + COLUMN_STATUS
                + " <> 1 order by " + COLUMN_UPDATE_TIME + " desc";
        Cursor localCursor = rawQuery(sql, null);
        return localCursor;
    }

    /**
     * Writes the whole batch inside one transaction, reusing one compiled statement and rebinding
     * all twelve parameters per book. A null or empty list returns before a transaction is
     * started, and null entries are skipped.
     */
    public void saveBooks(List<CloudBook> books) {
        if (books == null || books.isEmpty()) {
            return;
        }

        String sql = "insert or replace into " + getTableName() + " ("
                + COLUMN_BOOK_ID + ","
                + COLUMN_NAME + ","
                + COLUMN_PATH + ","
                + COLUMN_AUTHOR + ","
                + COLUMN_UPDATE_TIME + ","
                + COLUMN_LASTEST_CID + ","
                + COLUMN_TYPE + ","
                + COLUMN_STATUS + ","
                + COLUMN_PINYIN + ","
                + COLUMN_PINYIN_ALL + ","
                + COLUMN_EXT_TXT1 + ","
                + COLUMN_EXT_TXT2
                + ") values (?,?,?,?,?,?,?,?,?,?,?,?)";
        beginTransaction();
        SQLiteStatement statement = compileStatement(sql);
        final int count = books.size();
        StringBuilder sb = null; // 需要被删除的关联Id
        for (int i = 0; i < count; i++) {
            CloudBook book = books.get(i);
            if (book != null) {
                statement.bindLong(1, book.mBookId);
                // Text columns get non-null strings through STR.getNoneNullString before binding.
                statement.bindString(2, STR.getNoneNullString(book.getBookName()));
                statement.bindString(3, STR.getNoneNullString(book.getFilePath()));
                statement.bindString(4, STR.getNoneNullString(book.mAuthor));
                statement.bindLong(5, book.mUpdateTime);
                statement.bindLong(6, book.mLastestCid);
                statement.bindLong(7, book.mResType);
                // The book's own status is written, so a book saved with status 1 stays hidden.
                statement.bindLong(8, book.mStatus);
                statement.bindString(9, STR.getNoneNullString(book.getPinYin()));
                statement.bindString(10, STR.getNoneNullString(book.getPinYinALL()));
                statement.bindLong(11, book.mEpubSerial);
                statement.bindLong(12, book.mIsAsset);
                statement.execute();

                // Related ids above zero are gathered into a comma list: books with related ids 0,
                // 12 and 15 give "12,15".
                if (book.mRelEbkId > 0) {
                    if (sb == null) {
                        sb = new StringBuilder();
                        sb.append(book.mRelEbkId);
                    } else {
                        sb.append(",");
                        sb.append(book.mRelEbkId);
                    }
                }
            }
        }

        // The related rows are deleted after all inserts and before the commit, so the new rows
        // and the removal land together.
        if (sb != null) {
            StringBuilder whereClause = new StringBuilder();
            whereClause.append(COLUMN_BOOK_ID);
            whereClause.append(" in (");
            whereClause.append(sb.toString());
            whereClause.append(")");
            delete(getTableName(), whereClause.toString(), null);
        }

        setTransactionSuccessful();
        endTransaction();
    }

    /**
     * Deletes the row stored under bookId, then inserts book under its own mBookId, so a book can
     * move to a new id. The two steps run as separate statements without a transaction.
     */
    public void replaceBook(int bookId, CloudBook book) {
        if (book == null) {
            return;
        }

        delete(getTableName(), COLUMN_BOOK_ID + "=?", new String[] {
                String.valueOf(bookId)
        });

        StringBuilder sql = new StringBuilder();
        sql.append("insert or replace into ");
        sql.append(getTableName());
        sql.append(" (");
        sql.append(COLUMN_BOOK_ID);
        sql.append(",");
        sql.append(COLUMN_NAME);
        sql.append(",");
        sql.append(COLUMN_PATH);
        sql.append(",");
        sql.append(COLUMN_AUTHOR);
        sql.append(",");
        sql.append(COLUMN_UPDATE_TIME);
        sql.append(",");
        sql.append(COLUMN_LASTEST_CID);
        sql.append(",");
        sql.append(COLUMN_TYPE);
        sql.append(",");
        sql.append(COLUMN_STATUS);
        sql.append(",");
        sql.append(COLUMN_PINYIN);
        sql.append(",");
        sql.append(COLUMN_PINYIN_ALL);
        sql.append(",");
        sql.append(COLUMN_EXT_TXT1);
        sql.append(",");
        sql.append(COLUMN_EXT_TXT2);
        sql.append(") values (?,?,?,?,?,?,?,?,?,?,?,?)");

        SQLiteStatement statement = compileStatement(sql.toString());
        statement.bindLong(1, book.mBookId);
        statement.bindString(2, STR.getNoneNullString(book.getBookName()));
        statement.bindString(3, STR.getNoneNullString(book.getFilePath()));
        statement.bindString(4, STR.getNoneNullString(book.mAuthor));
        statement.bindLong(5, book.mUpdateTime);
        statement.bindLong(6, book.mLastestCid);
        statement.bindLong(7, book.mResType);
        statement.bindLong(8, book.mStatus);
        statement.bindString(9, STR.getNoneNullString(book.getPinYin()));
        statement.bindString(10, STR.getNoneNullString(book.getPinYinALL()));
        statement.bindLong(11, book.mEpubSerial);
        statement.bindLong(12, book.mIsAsset);
        statement.execute();
    }

    /**
     * Keeps only the hidden rows that carry the newest hidden update time. Example: hidden rows
     * with times 100, 200 and 200 give max 200, and only the row with 100 is deleted. With no
     * hidden rows the max reads as 0, and the delete then targets hidden rows whose time is not 0,
     * of which there are none.
     */
    public void deleteStaleBooks() {
        Cursor cursor = null;
        try {
            String tableName = getTableName();

            String sqlString = "select max(" + COLUMN_UPDATE_TIME + ") from " + tableName
                    + " where " + COLUMN_STATUS + " = 1";
            cursor = rawQuery(sqlString, null);
            if (cursor != null && cursor.moveToFirst()) {
                long latestUpdateTime = cursor.getLong(0);

                StringBuilder sb = new StringBuilder();
                sb.append("delete from ");
                sb.append(tableName);
                sb.append(" where ");
                sb.append(COLUMN_STATUS);
                sb.append(" = 1");
                sb.append(" and ");
                sb.append(COLUMN_UPDATE_TIME);
                sb.append(" <> ");
                sb.append(latestUpdateTime);
                execSQL(sb.toString());
            }
        } catch (SQLException sqlEx) {
            sqlEx.printStackTrace();
        } finally {
            Util.close(cursor);
        }
    }

    /**
     * Synchronized with open(), so closing and reopening cannot interleave on the same adapter.
     */
    @Override
    public synchronized void close() {
        sInstance = null;
        if (mDB != null) {
            mDB.close();
        }
        mDB = null;
    }

    @Override
    public void init() {
        SQLiteOpenHelper dbHelper = new CloudDbHelper();
        try {
            mDB = dbHelper.getWritableDatabase();
        } catch (Throwable t) {
        }
    }

    @Override
    public synchronized void open() {
        if (!isOpen()) {
            init();
        }
    }

    /**
     * ext_txt2 holds the mIsAsset flag, so true selects rows stored with 1 and false rows stored
     * with 0. The caller closes the cursor.
     */
    public Cursor queryBooksByAsset(boolean isAsset) {
        Cursor cursor = null;
        // 将新的书排到前面
        String sql = "select * from " + getTableName() + " where " + COLUMN_STATUS
                + " <> 1 " + "and " + COLUMN_EXT_TXT2 + " == " + (isAsset ? 1 : 0)
                + " order by " + COLUMN_UPDATE_TIME + " desc";
        cursor = rawQuery(sql, null);

        return cursor;
    }

    @Override
    public Cursor execRawQuery(String sql) {
        Cursor cursor = null;
        try {
            cursor = rawQuery(sql, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cursor;
    }

}
