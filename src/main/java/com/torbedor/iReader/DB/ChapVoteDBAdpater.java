/*
 * Stores per-chapter vote data in SQLite. The chapVote table holds one record per book id and
 * chapter index, with a count, expiry, visibility, start time and voted flag; the failvote table
 * holds book, chapter and flag entries. A lazily built singleton owns the connection. check2OpenDB
 * picks the database file (under the PATH vote directory when an SD card is present, otherwise the
 * app's default database path), deletes any copy at the other location, and opens it through
 * ChapVoteDBHelper. init and open always force that open, while checkDataBaseExists and getDB open
 * only when the file is absent.
 */
package com.torbedor.iReader.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.idea.bean.SQLiteHelperBase;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.SDCARD;
import com.torbedor.iReader.tools.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 章节打赏数据库
 * 
 * @See（使用单例模式）
 */
public class ChapVoteDBAdpater extends AbsDBAdapter
{
    /**
     * Cleared by close, so the next getInstance builds a fresh adapter whose connection stays
     * unset until init, open or check2OpenDB runs.
     */
    private static ChapVoteDBAdpater mInstance;

    /**
     * Replaced with a new helper each time check2OpenDB decides to open the database.
     */
    private SQLiteHelperBase mDBHelper;

    public static final String KEY_ID = "id";

    public static final String KEY_VOTE_BOOKID = "bookId"; // bookId

    public static final String KEY_VOTE_CHAPTER_INDEX = "chapIndex"; // 章节索引

    public static final String KEY_VOTE_COUNT = "voteCount"; // 章节打赏票数

    public static final String KEY_VOTE_EXPIRE = "expire"; // 过期
    
    public static final String KEY_VOTE_ISSHOW = "isShow"; // 是否展示

    public static final String KEY_VOTE_STATE = "isVoted"; // 当前章节是否被打赏

    public static final String KEY_VOTE_STARTTIME = "startTime"; // 开始tiem

    /**
     * 失败打赏表
     */
    public static final String KEY_FAIL_VOTE_BOOKID = "bookId"; // bookId

    /**
     * The fail vote table stores the chapter under "chapter", not chapIndex. Its queries below
     * filter the book through KEY_VOTE_BOOKID, which names the same "bookId" column.
     */
    public static final String KEY_FAIL_VOTE_CHAPTER = "chapter"; // 章节索引

    public static final String KEY_FAIL_VOTE_STATE = "isVoted"; // 当前章节是否被打赏

    public static final String DATABASE_NAME = "chapvote.db";

    public static final int DATABASE_VER = 1;

    public static final String TABLENAME_CHAP_VOTE = "chapVote";

    public static final String TABLENAME_FIAL_VOTE = "failvote";

    /**
     * Builds one failvote row; all three values are stored exactly as the strings given.
     */
    private ContentValues getFailVoteValues(String bookId, String chapter, String isVoted)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_FAIL_VOTE_BOOKID, bookId);
        contentValues.put(KEY_FAIL_VOTE_CHAPTER, chapter);
        contentValues.put(KEY_FAIL_VOTE_STATE, isVoted);
        return contentValues;
    }

    /**
     * Creates the adapter on first call under a class lock. The constructor opens nothing, so mDB
     * is usable only after init, open, checkDataBaseExists or getDB has run.
     */
    public static ChapVoteDBAdpater getInstance()
    {
        if (null == mInstance)
        {
            synchronized (ChapVoteDBAdpater.class)
            {
                if (null == mInstance)
                {
                    mInstance = new ChapVoteDBAdpater();
                }
            }
        }
        return mInstance;
    }

    private ChapVoteDBAdpater()
    {

    }

    /**
     * With init true the helper is rebuilt and the database reopened even when the file exists.
     * With init false it opens only a missing file; otherwise mDB keeps whatever it held.
     */
    public void check2OpenDB(boolean init)
    {
        File file;
        File newFile = null;
        String name = null;
        // With an SD card the active file sits in the vote directory and newFile is the internal
        // copy. Without one the roles swap, and name is empty so the helper falls back to the bare
        // database name.
        if (SDCARD.hasSdcard(false))
        {
            name = PATH.getChapVoteDir();
            file = new File(name + DATABASE_NAME);
            try
            {
                newFile = IreaderApplication.getInstance().getDatabasePath(DATABASE_NAME);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        } else
        {
            name = "";
            file = IreaderApplication.getInstance().getDatabasePath(DATABASE_NAME);
            newFile = new File(PATH.getChapVoteDir() + DATABASE_NAME);
        }

        // The copy at the location not in use is deleted on every call, so only the active
        // location keeps a database file.
        if (newFile != null && newFile.exists())
        {
            newFile.delete();
        }

        synchronized (this)
        {
            // A missing file is created through the helper, whose onCreate builds both tables.
            if (!file.exists() || init)
            {
                try
                {
                    mDBHelper = new ChapVoteDBHelper(name);
                    mDB = mDBHelper.getWritableDatabase();
                } catch (Exception e)
                {
                }
            }
        }
    }

    /**
     * 检查数据库是否存在，不存在则创建
     */
    public void checkDataBaseExists()
    {
        check2OpenDB(false);
    }

    @Override
    public void close()
    {
        // Clearing mInstance makes the next getInstance build a new adapter instead of handing out
        // this closed one.
        if (mDB != null)
        {
            mDB.close();
            mInstance = null;
        }
    }

    /**
     * Removes every chapVote row of the book; errors are logged, not thrown.
     */
    public void deleteChapVote(String bookID)
    {
        try
        {
            delete(TABLENAME_CHAP_VOTE, KEY_VOTE_BOOKID + "=? ", new String[]
            {
                bookID
            });
        } catch (Exception e)
        {
            LOG.E("DB", e.toString());
        }
    }

    /**
     * Deletes, in one statement, the book's failvote rows whose chapter is in the list, using one
     * placeholder per chapter. For bookId "9" and chapters ["3", "5"], args become ["9", "3", "5"]
     * and the SQL is delete from failvote where bookId = ? and chapter in (?, ?).
     */
    public void deleteFailVote(String bookId, List<String> chapter)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        // Slot 0 binds the book id, so chapter i goes to slot i + 1 to line up with its
        // placeholder.
        String[] args = new String[chapter.size() + 1];
        args[0] = bookId;
        for (int i = 0; i < chapter.size(); i++)
        {
            if (i != 0)
            {
                sb.append(", ");
            }
            sb.append("?");
            args[i + 1] = chapter.get(i);
        }
        sb.append(")");
        String where = " where " + KEY_VOTE_BOOKID + " = ? and " + KEY_FAIL_VOTE_CHAPTER + " in " + sb.toString();
        String sql = "delete from " + TABLENAME_FIAL_VOTE + where;
        try
        {
            // Failures are swallowed without logging.
            mDB.execSQL(sql, args);
        } catch (Exception e)
        {
        }
    }

    /**
     * 删除某章节的失败打赏
     * 
     * @param bookId
     * @param chapter
     */
    public void deleteFailVote(String bookId, String chapter)
    {
        try
        {
            // Works on mDB directly rather than through the AbsDBAdapter delete; failures are
            // ignored.
            mDB.delete(TABLENAME_FIAL_VOTE, KEY_VOTE_BOOKID + "=? and " + KEY_FAIL_VOTE_CHAPTER + "=?", new String[]
            {
                    bookId, chapter
            });
        } catch (Exception e)
        {
        }
    }

    /**
     * Runs the open-if-missing check on the singleton, then returns this instance's connection,
     * which stays null if no open has succeeded.
     */
    public SQLiteDatabase getDB()
    {
        getInstance().checkDataBaseExists();
        return this.mDB;
    }

    /**
     * Column names are written literally and must stay equal to the KEY_FAIL_VOTE_* values the
     * queries use.
     */
    public String getSQLCreateFailVote()
    {
        List<Field> fields = new ArrayList<AbsDBAdapter.Field>();
        fields.add(new Field("bookId", "integer"));
        fields.add(new Field("chapter", "integer"));
        fields.add(new Field("isVoted", "integer"));
        String sql = generateCreateTableSql(TABLENAME_FIAL_VOTE, fields, "bookId", "chapter");
        return sql;
    }

    /**
     * Column names must stay equal to the KEY_VOTE_* constants; startTime is the only text column.
     */
    public String getSQLCreateVoteCount()
    {
        List<Field> fields = new ArrayList<AbsDBAdapter.Field>();
        fields.add(new Field("bookId", "integer"));
        fields.add(new Field("chapIndex", "integer"));
        fields.add(new Field("voteCount", "integer"));
        fields.add(new Field("expire", "integer"));
        fields.add(new Field("isShow", "integer"));
        fields.add(new Field("startTime", "text"));
        fields.add(new Field("isVoted", "integer"));
        String sql = generateCreateTableSql(TABLENAME_CHAP_VOTE, fields, "bookId", "chapIndex");
        return sql;
    }

    @Override
    public void init()
    {
        // Forces a reopen through a new helper whatever the file state.
        check2OpenDB(true);
    }

    /**
     * Deleting before inserting leaves at most one failvote row per book and chapter from this
     * method, holding the latest flag.
     */
    public void insertFailVote(String bookId, String chapter, String isVoted)
    {
        try
        {

            mDB.delete(TABLENAME_FIAL_VOTE, KEY_VOTE_BOOKID + "=? and " + KEY_FAIL_VOTE_CHAPTER + "=?", new String[]
            {
                    bookId, String.valueOf(chapter)
            });
            ContentValues values = getFailVoteValues(bookId, chapter, isVoted);
            mDB.insert(TABLENAME_FIAL_VOTE, null, values);
        } catch (Exception e)
        {
        }

    }

    /**
     * 判断当前章节是否被打赏过
     * 
     * @param bookID
     * @param chapter
     * @return
     */
    public boolean isChapterVoted(String bookID, String chapter)
    {
        Cursor cursor = null;
        int isVoted = 0;
        try
        {
            cursor = query(TABLENAME_CHAP_VOTE, null, KEY_VOTE_BOOKID + "=? and " + KEY_VOTE_CHAPTER_INDEX + "=?", new String[]
            {
                    bookID, chapter
            }, null, null, null);
            // Only the first matching row is read. No row, an exception, or a flag other than 1
            // all give false, and the cursor is closed in every case.
            if (cursor.moveToFirst())
            {
                int index = cursor.getColumnIndex(KEY_VOTE_STATE);
                if (cursor.getInt(index) == 1)
                {
                    isVoted = cursor.getInt(index);
                }
                return isVoted == 1;
            }
        } catch (Exception e)
        {
            LOG.E("DB", e.toString());
        } finally
        {
            Util.close(cursor);
        }
        return false;
    }

    @Override
    public void open()
    {
        // When AbsDBAdapter reports the connection closed, init forces a fresh open.
        if (!isOpen())
        {
            init();
        }
    }

    /**
     * Returns every failvote row, or null if the query throws; the caller must close the cursor.
     */
    public Cursor queryAllFailVoteDB()
    {
        Cursor cursor = null;
        try
        {
            cursor = mDB.rawQuery("select * from " + TABLENAME_FIAL_VOTE, null);
        } catch (Exception e)
        {

        }
        return cursor;
    }

    /**
     * Same filter as isChapterVoted, but the cursor is handed to the caller open, or null on
     * error.
     */
    public Cursor queryChapVote(String bookID, String chap)
    {
        Cursor cursor = null;
        try
        {
            cursor = query(TABLENAME_CHAP_VOTE, null, KEY_VOTE_BOOKID + "=? and " + KEY_VOTE_CHAPTER_INDEX + "=?", new String[]
            {
                    bookID, chap
            }, null, null, null);
            return cursor;
        } catch (Exception e)
        {

        }
        return null;
    }

    public Cursor queryFailVote(String bookId)
    {
        // Unlike the other reads, exceptions from this query reach the caller.
        return mDB.query(TABLENAME_FIAL_VOTE, null, KEY_VOTE_BOOKID + "=?", new String[]
        {
            bookId
        }, null, null, null);
    }

    /**
     * Both bounds are inclusive: s = 1 and e = 10 match chapIndex 1 through 10. Returns null if
     * the query throws.
     */
    public Cursor queryVote(String bookID, int s, int e)
    {
        Cursor cursor = null;
        try
        {
            cursor = query(TABLENAME_CHAP_VOTE, null, KEY_VOTE_BOOKID + "=? and " + KEY_VOTE_CHAPTER_INDEX + " >= ? and " + KEY_VOTE_CHAPTER_INDEX + " <= ?", new String[]
            {
                    bookID, String.valueOf(s), String.valueOf(e)
            }, null, null, null);

        } catch (Exception e1)
        {

        }
        return cursor;
    }

    public Cursor queryVoteCount(String bookID, int s, int e)
    {
        // Only bookId is bound; s and e are written into the SQL text. The cursor has a single row
        // whose column 0 holds the count of matching chapters.
        String sql = "select count(*) from " + TABLENAME_CHAP_VOTE + " where " + KEY_VOTE_BOOKID + " = ? and " + KEY_VOTE_CHAPTER_INDEX + " >= " + s + " and " + KEY_VOTE_CHAPTER_INDEX + " <= " + e;
        Cursor cursor = null;
        try
        {
            cursor = rawQuery(sql, new String[]
            {
                bookID
            });
        } catch (Exception e2)
        {

        }
        return cursor;
    }
}
