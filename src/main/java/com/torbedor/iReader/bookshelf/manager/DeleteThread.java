/*
 * Background thread that deletes either shelf books or drama history for the items returned by
 * BookShelfManager.getItems, sending a start message to the given handler before the work and an
 * end message after it. Book deletion removes database rows, optional local files and emptied
 * folders, then marks BookshelfManager stale; drama deletion removes history rows and sends a
 * local broadcast.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.DramaHolder;
import com.torbedor.iReader.bookshelf.item.ShelfBook;
import com.torbedor.iReader.bookshelf.ui.BookShelfManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.util.HashSet;
import java.util.List;

/**
 * 删除编辑态选中的书（或看过的短剧）。开始时向页面发 201，结束后发 202。
 */
public class DeleteThread extends Thread {

    /** 删除开始，页面显示进度 */
    public static final int MSG_DELETE_START = 201;
    /** 删除结束，页面回到普通态并刷新 */
    public static final int MSG_DELETE_END = 202;
    /** 看剧历史变化的广播，看剧历史页收到后重新读取 */
    private static final String ACTION_READ_HISTORY_CHANGE = "dj.action.read.history.change";

    private final Handler handler;
    private final boolean deleteLocalBook;
    private final boolean deleteRecord;
    private final boolean isDrama;

    /**
     * @param deleteLocalBook 同时删除本地书文件
     * @param deleteRecord    记下删除，云书架同步时不再恢复
     * @param isDrama         删除的是看剧历史
     */
    public DeleteThread(Handler handler, boolean deleteLocalBook, boolean deleteRecord, boolean isDrama) {
        this.handler = handler;
        this.deleteLocalBook = deleteLocalBook;
        this.deleteRecord = deleteRecord;
        this.isDrama = isDrama;
    }

    @Override
    public void run() {
        if (handler != null) {
            handler.sendEmptyMessage(MSG_DELETE_START);
        }
        List<ShelfBook> books = BookShelfManager.getInstance().getItems();
        try {
            if (isDrama) {
                deleteDramas(books);
            } else {
                deleteBooks(books);
            }
        } catch (Exception e) {
            LOG.e(e);
        }
        if (handler != null) {
            handler.sendEmptyMessage(MSG_DELETE_END);
        }
    }

    private void deleteDramas(List<ShelfBook> books) {
        for (ShelfBook book : books) {
            if (book != null) {
                // Every non-null item is treated as a drama and deleted by its play id.
                DBAdapter.getInstance().delete2DramaHistoryByPlayId(book.getPlayId());
            }
        }
        // Sent once after the loop, not once per item.
        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(new Intent(ACTION_READ_HISTORY_CHANGE));
    }

    private void deleteBooks(List<ShelfBook> books) {
        // A set, so a folder that lost several books is checked only once.
        HashSet<String> folders = new HashSet<String>();
        for (ShelfBook book : books) {
            // 书架上的短剧不在书籍表里
            if (book == null || book instanceof DramaHolder) {
                continue;
            }
            // Books with a server id are deleted by that id, with deleteRecord passed on;
            // local-only books with an id of 0 or less fall back to the row id mID.
            if (book.mBookId > 0) {
                DBAdapter.getInstance().deleteBookByBookId(book.mBookId, deleteRecord);
            } else {
                DBAdapter.getInstance().deleteBook(book.mID);
            }
            if (deleteLocalBook && !TextUtils.isEmpty(book.getBookPath())) {
                FILE.delete(book.getBookPath());
            }
            if (DBAdapter.isFolderTypeBookShelf(book.mBookClass)) {
                folders.add(book.mBookClass);
            }
        }
        // Runs after every book has been removed, so a folder is judged empty only once all its
        // selected books are gone.
        for (String folder : folders) {
            DBAdapter.getInstance().deleteFolderIfIsEmpty(folder);
        }
        // Only marks the data stale; the shelf reloads on the next display or state check.
        BookshelfManager.getInstance().onDataChanged();
    }
}
