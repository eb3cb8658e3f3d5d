/*
 * Holds a single pending book request in static fields and opens it later. Callers record a book
 * through the setNeedOpenBookInfo overloads, where an equal or higher priority replaces the
 * pending one. openDesignatedBook then opens it, either by running the stored command or by
 * launching the reader with a bundle, and clears the slot.
 */
package com.torbedor.iReader.app;

import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.LOG;

public class OpenBookHelper {

    /**
     * 要打开的书籍的优先级
     */
    public static volatile int mPriority = 0;

    /**
     * 要打开书籍的id
     */
    public static volatile int mBookId = 0;

    /**
     * 要打开书籍带的执行命令
     */
    private static volatile String mCmd = null;

    /**
     * 记录进入书籍时候的来源
     */
    private static volatile String mFromSource = null;
    private static final String TAG = "OpenBookHelper";

    /**
     * 记录打开书时附带的参数
     */
    private static volatile Bundle mBundle = null;

    public static boolean hasDesignatedBook() {
        return mBookId > 0;
    }

    /**
     * 打开需要打开的书籍
     */
    public static boolean openDesignatedBook() {

        // The path comes from the local database. When the book is not there, the reader is opened
        // with a null path and only the id.
        if (mBookId > 0) {

            int bookId = mBookId;

            BookItem item = DBAdapter.getInstance().queryBookID(mBookId);
            String bookPath = null;
            if (item != null) {
                bookPath = item.mFile;
            }
            openBook(bookId, bookPath);
        }

        // The slot is cleared whether or not a book was pending, and the method returns false in
        // every case.
        clear();

        return false;
    }

    private static void openBook(int bookId, String bookPath) {

        APP.mCurOpenReadFrom = mFromSource;

        APP.mCurOpenReadBillboard = null;

        // A stored command takes precedence; the bundle and the path are then not used.
        if (!TextUtils.isEmpty(mCmd)) {

            PluginRely.invokeJavascriptActionDoCommend(mCmd);

        } else {

            Bundle bundle = new Bundle();
            bundle.putInt("BookId", bookId);
            bundle.putString(Activity_BookBrowser_TXT.BOOK_FILE_PATH, bookPath);

            if (mBundle != null) {
                // putAll runs after the id and path are set, so caller extras with the same keys
                // replace them.
                bundle.putAll(mBundle);
            }

            PluginRely.openBook(bundle, true);
        }
    }

    /**
     * Resets only the id and priority. Command, source and bundle stay until the next accepted
     * request overwrites all five together.
     */
    public static void clear() {

        if (PluginRely.isDebuggable()) {
            LOG.D("common_reyun_test", "clear bookid = 0");
        }

        mBookId = 0;
        mPriority = 0;
    }

    public static void setNeedOpenBookInfo(int bookId, int priority, String command) {
        setNeedOpenBookInfo(bookId, priority, command, null);
    }

    public static void setNeedOpenBookInfo(final int bookId, final int priority, final Bundle bundle) {
        setNeedOpenBookInfo(bookId, priority,null, null, bundle);
    }

    public static void setNeedOpenBookInfo(int bookId, int priority) {
        setNeedOpenBookInfo(bookId, priority, null, null);
    }

    public static void setNeedOpenBookInfo(final int bookId, final int priority, final String command, final String fromSource) {
        setNeedOpenBookInfo(bookId, priority, command, fromSource, null);
    }

    /**
     * 设置要打开书籍的信息
     */
    public static void setNeedOpenBookInfo(final int bookId, final int priority, final String command, final String fromSource, final Bundle bundle) {

        //书籍非法
        LOG.E("common_reyun", "书籍id:" + bookId + ",优先级:" + priority);
        // Ids of zero or below are ignored and leave any pending request unchanged.
        if (bookId <= 0) {
            return;
        }
        //当前没有需要打开的书籍
        if (mBookId <= 0) {

            if (PluginRely.isDebuggable()) {
                LOG.D("common_reyun_test", "setNeedOpenBookInfo-->bookid: == " + bookId);
            }

            mBookId = bookId;
            mPriority = priority;
            mCmd = command;
            mFromSource = fromSource;
            mBundle = bundle;
            return;
        }


        // Equal priority also replaces, so the latest of equal requests wins. With priority 3
        // pending, a new 3 takes over and a 2 is dropped.
        if (mPriority <= priority) {

            if (PluginRely.isDebuggable()) {
                LOG.D("common_reyun_test", "setNeedOpenBookInfo --> bookid: == " + bookId);
            }

            mBookId = bookId;
            mPriority = priority;
            mCmd = command;
            mFromSource = fromSource;
            mBundle = bundle;
        }
    }
}
