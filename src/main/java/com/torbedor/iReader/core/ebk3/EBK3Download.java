/*
 * Downloads a whole book and mirrors its state into the book table, except for sync-book
 * downloads. It posts progress, finish, toast and error messages through APP.sendMessage. init
 * sets up the task and, for ordinary downloads, inserts or updates the book row. save and the end
 * hooks rewrite that row, and afterwards Ebk3DownloadManager starts the next waiting task.
 * mIsDownloadSyncBook is read inside init, so it must be set before init for the row to be
 * skipped.
 */
package com.torbedor.iReader.core.ebk3;

import android.os.Bundle;
import android.os.Message;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;

import java.util.HashMap;

/**
 * Download of a whole book into the book folder. The book's row in the book table is made when the
 * task is set up and carries the download state (downstatus, downurl, downtotalsize), so the shelf
 * shows the book while it downloads and the manager restores the task on the next start. Progress
 * and the end are posted to the current page: 121 progress, 122 finished, 123 finished toast.
 */
public class EBK3Download extends Download {

    public static final int MSG_DOWNLOAD_PROGRESS = 121;
    public static final int MSG_DOWNLOAD_FINISH = 122;
    public static final int MSG_DOWNLOAD_FINISH_TIP = 123;
    public static final int MSG_DOWNLOAD_ERROR = 124;

    public boolean mIsDownloadSyncBook;
    public String mCloudTmpPath;

    protected int mBookId;

    public void init(int bookId, String url, String bookPathName, int fileSize, HashMap<String, Object> map) {
        init(url, bookPathName, 0, true, true);
        mBookId = bookId;
        mDownloadInfo.fileTotalSize = fileSize;
        // The params are set before the row is saved, because fillResource reads them.
        setParamsMap(map);
        if (!mIsDownloadSyncBook) {
            saveBookRow();
        }
    }

    public int getBookId() {
        return mBookId;
    }

    private void saveBookRow() {
        DBAdapter dba = DBAdapter.getInstance();
        BookItem item = dba.queryBook(mDownloadInfo.filePathName);
        // A new row gets its type from the file extension and its resource fields from the params.
        // An existing row only has its download state refreshed.
        if (item == null) {
            item = new BookItem(mDownloadInfo.filePathName);
            item.mType = FileItem.getBookType(FILE.getExt(mDownloadInfo.filePathName));
            item.mBookID = mBookId;
            fillResource(item);
            applyState(item);
            dba.insertBook(item);
        } else {
            applyState(item);
            dba.updateBook(item);
        }
    }

    private void fillResource(BookItem item) {
        // Each param is copied only if it has the expected type; a missing or wrongly typed one
        // leaves the item's default.
        Object name = getParamByKey(DownloadExtraKeys.RESOURCE_NAME);
        Object id = getParamByKey(DownloadExtraKeys.RESOURCE_ID);
        Object type = getParamByKey(DownloadExtraKeys.RESOURCE_TYPE);
        Object version = getParamByKey(DownloadExtraKeys.RESOURCE_VERSION);
        Object src = getParamByKey(DownloadExtraKeys.BOOK_SRC);
        if (name instanceof String) item.mResourceName = (String) name;
        if (id instanceof Integer) item.mResourceId = (Integer) id;
        if (type instanceof Integer) item.mResourceType = (Integer) type;
        if (version instanceof Integer) item.mResourceVersion = (Integer) version;
        if (src instanceof Integer) item.mBookSrc = (Integer) src;
    }

    private void applyState(BookItem item) {
        // Example: status 4 is stored as 0, status 1 as 2, and status 3 as 3; any status below 2
        // is raised to 2.
        item.mDownStatus = mDownloadInfo.downloadStatus == 4 ? 0 : Math.max(mDownloadInfo.downloadStatus, 2);
        item.mDownUrl = mDownloadInfo.downloadUrl;
        item.mDownTotalSize = mDownloadInfo.fileTotalSize;
    }

    @Override
    public void save() {
        // Sync-book downloads never write the book table.
        if (mIsDownloadSyncBook) {
            return;
        }
        DBAdapter dba = DBAdapter.getInstance();
        BookItem item = dba.queryBook(mDownloadInfo.filePathName);
        if (item != null) {
            applyState(item);
            dba.updateBook(item);
        }
    }

    @Override
    protected void onRecv() {
        super.onRecv();
        Message msg = new Message();
        msg.what = MSG_DOWNLOAD_PROGRESS;
        Bundle data = new Bundle();
        data.putSerializable("downloadInfo", mDownloadInfo);
        msg.setData(data);
        APP.sendMessage(msg);
    }

    @Override
    protected void onFinish() {
        // The row is saved with the end state before the task leaves the manager and the base
        // handling runs.
        save();
        Ebk3DownloadManager manager = Ebk3DownloadManager.getInstance();
        // Only ordinary downloads are taken out of the manager here.
        if (!mIsDownloadSyncBook) {
            manager.unregisterTask(mDownloadInfo.filePathName);
        }
        super.onFinish();

        Message msg = new Message();
        msg.what = MSG_DOWNLOAD_FINISH;
        msg.obj = mDownloadInfo.filePathName;
        Bundle data = new Bundle();
        // The temp cloud path travels only with sync-book downloads that have one set.
        if (mIsDownloadSyncBook && mCloudTmpPath != null) {
            data.putString("cloudBookPathTmp", mCloudTmpPath);
        }
        msg.setData(data);
        APP.sendMessage(msg);

        // The toast is suppressed only when NOT_SHOW_TOAST is exactly Boolean.TRUE. A missing key
        // or any other value still shows it.
        if (!Boolean.TRUE.equals(getParamByKey(DownloadExtraKeys.NOT_SHOW_TOAST))) {
            Message tip = new Message();
            tip.what = MSG_DOWNLOAD_FINISH_TIP;
            tip.arg1 = mBookId;
            Bundle tipData = new Bundle();
            tipData.putString("book_file_name", FILE.getNameNoPostfix(mDownloadInfo.filePathName));
            tipData.putString("book_file_path", mDownloadInfo.filePathName);
            tip.setData(tipData);
            APP.sendMessage(tip);
        }
        manager.startNextWaitingTask();
    }

    @Override
    protected void onError() {
        // The failed state is written to the row too, so the shelf reflects it. The error message
        // carries the file path.
        save();
        super.onError();
        APP.sendMessage(MSG_DOWNLOAD_ERROR, mDownloadInfo.filePathName);
        Ebk3DownloadManager.getInstance().startNextWaitingTask();
    }
}
