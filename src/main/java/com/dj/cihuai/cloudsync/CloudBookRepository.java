/*
 * Lazily created singleton in front of the CloudBookAdapter table of cloud books. It searches,
 * counts, lists and pages books, and it moves cloud.db between app storage and a per-user backup
 * directory. Most queries go straight to CloudBookAdapter; searchBooks and countBooks build raw
 * SQL that skips rows whose status is 1. Search results are ordered by update time only after
 * refreshDatabase has swapped in the ordered template. release closes the adapter and drops the
 * instance, so the next getInstance builds a fresh one.
 */
package com.dj.cihuai.cloudsync;

import android.database.Cursor;

import com.dj.cihuai.cloud.CloudBookAdapter;
import com.dj.cihuai.FileCleaner;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.tools.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CloudBookRepository {

    private static CloudBookRepository instance;

    /**
     * Format template in which each %%%s%% becomes %key% after String.format, so the key matches
     * anywhere in author, name or pinyin. The fifth slot gets only the key's first character: key
     * zs matches a row whose pinyinall contains zs only if its pinyin also contains z.
     */
    private String searchSql = "select * from " + CloudBookAdapter.getTableName() + " where status <> 1 and (author like '%%%s%%' or name like '%%%s%%' or pinyin like '%%%s%%' or (pinyinall like '%%%s%%' and pinyin like '%%%s%%'))";

    private CloudBookRepository() {
    }

    /**
     * Copies the current user's backup file over the given database when that backup exists. If
     * the copied file has no cloud book table, the adapter is closed, cloud.db is deleted and the
     * backup is removed, so the same copy is not restored again.
     */
    private void restoreDatabase(File database) {
        File sdDatabaseFile = new File(PATH.getBackupDir() + CloudBookAdapter.getDbPath(Account.getInstance().getUserName()));
        if (sdDatabaseFile.exists()) {
            if (new FileCleaner().copyFile(sdDatabaseFile, database)) {
                if (!CloudBookAdapter.getInstance().tableExists(CloudBookAdapter.getTableName())) {
                    CloudBookAdapter.getInstance().close();
                    APP.getAppContext().deleteDatabase("cloud.db");
                    sdDatabaseFile.delete();
                }
            }
        }
    }

    /**
     * Copies the live database to the backup path of the user name stored in that database, then
     * deletes cloud.db. The adapter is closed before the copy and the delete.
     */
    private void backupDatabase(File database) {
        String userName = CloudBookAdapter.getInstance().findStoredUserName();
        File sdDatabaseFile = new File(PATH.getBackupDir() + CloudBookAdapter.getDbPath(userName));
        CloudBookAdapter.getInstance().close();
        FileCleaner cleaner = new FileCleaner();
        cleaner.copyFile(database, sdDatabaseFile);
        APP.getAppContext().deleteDatabase("cloud.db");
    }

    /**
     * Double-checked creation under the class lock, so that concurrent first calls build one
     * instance.
     */
    public static CloudBookRepository getInstance() {
        if (instance == null) {
            synchronized (CloudBookRepository.class) {
                if (instance == null) {
                    instance = new CloudBookRepository();
                }
            }
        }
        return instance;
    }

    public void refreshDatabase() {
        File database = new File(PATH.getDataBaseDir() + "cloud.db");
        if (database.exists()) {
            // A cloud.db that exists but lacks the book table is closed and deleted before stale
            // books are cleared.
            if (!CloudBookAdapter.getInstance().tableExists(CloudBookAdapter.getTableName())) {
                CloudBookAdapter.getInstance().close();
                APP.getAppContext().deleteDatabase("cloud.db");
            }
        }
        CloudBookAdapter.getInstance().deleteStaleBooks();
        // From here on, searches return the newest updates first.
        searchSql = "select * from " + CloudBookAdapter.getTableName() + " where status <> 1 and (author like '%%%s%%' or name like '%%%s%%' or pinyin like '%%%s%%' or (pinyinall like '%%%s%%' and pinyin like '%%%s%%')) order by updatetime desc";
    }

    public void saveBooks(List<CloudBook> books) {
        CloudBookAdapter.getInstance().saveBooks(books);
    }

    public List<CloudBook> searchBooks(String key) {
        // An empty or null key returns null instead of an empty list, and so do a search with no
        // hits and a failed query.
        if (key == null || "".equals(key)) {
            return null;
        }
        Cursor cursor = null;
        try {
            // quotes are doubled so the key stays inside the SQL string literals
            String escapedKey = key.replace("'", "''");
            // The key is non-empty at this point, so charAt(0) always has a character to read.
            String escapedFirst = String.valueOf(key.charAt(0)).replace("'", "''");
            String sql = String.format(searchSql, escapedKey, escapedKey, escapedKey, escapedKey, escapedFirst);
            cursor = CloudBookAdapter.getInstance().execRawQuery(sql);
            List<CloudBook> books = CloudBookAdapter.readBookList(cursor);
            if (books == null || books.size() <= 0) {
                return null;
            }
            return books;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            Util.close(cursor);
        }
    }

    public List<CloudBook> loadBooks(boolean isListBook) {
        Cursor cur = CloudBookAdapter.getInstance().queryBooksByAsset(isListBook);
        ArrayList<CloudBook> result = null;
        // A null cursor counts as zero rows, and the method then returns null.
        int count = cur != null ? cur.getCount() : 0;
        if (count > 0) {
            result = new ArrayList<CloudBook>(cur.getCount());
            for (int i = 0; i < count; ++i) {
                cur.moveToPosition(i);
                CloudBook book = CloudBookAdapter.readBook(cur);
                result.add(book);
            }
        }
        return result;
    }

    public List<CloudBook> loadUnlistedBooks() {
        Cursor cur = null;
        List<CloudBook> cloudlistBook = null;
        try {
            // Starts from every book in the cloud table and removes those whose id appears in
            // booklist. removeAll matches through CloudBook.equals, and the probe books carry only
            // mBookId.
            cloudlistBook = getInstance().loadSortedBooks();
            String sqlQueryBookItem = "select bookid from booklist";
            cur = DBAdapter.getInstance().execRawQuery(sqlQueryBookItem);

            if (cur != null && cur.getCount() > 0) {
                List<CloudBook> list = new ArrayList<CloudBook>();
                while (cur.moveToNext()) {
                    CloudBook book = new CloudBook();
                    book.mBookId = cur.getInt(cur.getColumnIndex("bookid"));
                    list.add(book);
                }
                if (cloudlistBook != null) {
                    cloudlistBook.removeAll(list);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(cur);
        }
        // After an exception, the list is returned as far as it was loaded, which can be null or
        // still unfiltered.
        return cloudlistBook;
    }

    public List<CloudBook> loadAllBooks() {
        return CloudBookAdapter.getInstance().queryAllBooks();
    }

    public Cursor queryCursor() {
        return CloudBookAdapter.getInstance().queryBooksCursor();
    }

    public List<CloudBook> loadBooksPage(int start, int pageSize) {
        return CloudBookAdapter.getInstance().queryBooksPage(start, pageSize);
    }

    public List<CloudBook> loadSortedBooks() {
        ArrayList<CloudBook> result = null;
        Cursor cur = CloudBookAdapter.getInstance().queryBooksCursor();
        if (cur != null && cur.getCount() > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM");
            Date date = new Date();
            result = new ArrayList<CloudBook>(cur.getCount());
            while (cur.moveToNext()) {
                CloudBook book = CloudBookAdapter.readBook(cur);
                long time = book.mUpdateTime;
                date.setTime(time);
                result.add(book);
            }
        }
        return result;
    }

    /**
     * The next getInstance after release creates a new repository, whose search template has no
     * ordering until refreshDatabase runs again.
     */
    public void release() {
        CloudBookAdapter.getInstance().close();
        instance = null;
    }

    public boolean hasBook(String id) {
        return CloudBookAdapter.getInstance().hideBooks(id);
    }

    public int countBooks() {
        Cursor countCursor = null;
        try {
            // Counts only rows whose status is not 1, the same filter the search uses; an empty
            // cursor or an error gives 0.
            String sql = "select count(*) from " + CloudBookAdapter.getTableName() + " where status <> 1";
            countCursor = CloudBookAdapter.getInstance().execRawQuery(sql);
            if (countCursor != null && countCursor.moveToFirst()) {
                return countCursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(countCursor);
        }
        return 0;
    }

}
