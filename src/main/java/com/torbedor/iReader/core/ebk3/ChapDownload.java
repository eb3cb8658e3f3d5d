package com.torbedor.iReader.core.ebk3;

import com.torbedor.iReader.core.download.Download;

/**
 * Download of one chapter file (PATH.getChapPathName). The URL is the one given at init or the one
 * the fee order hands over later (DownloadManager.startTaskWithUrl). When done the task leaves
 * ChapDownloadManager, tells its callback, opens the chapter unless told not to, and lets the next
 * waiting chapter start.
 */
public class ChapDownload extends Download {

    /** HTTP answer of a chapter that has to be bought first */
    private static final String PAYMENT_REQUIRED = "http code 402";

    public interface Callback2 {
        void onChapDownloaded(int bookId, int chapIndex, boolean success);
    }

    private int mBookId;
    private int mChapIndex;
    private String mTitle;
    private Callback2 mCallback;
    private boolean mOpenOnFinish = true;
    private boolean mAutoOpen = true;

    public void init(int bookId, int chapIndex, String url, String title, String filePath, Callback2 callback) {
        init(url, filePath, 0, false, true);
        mBookId = bookId;
        mChapIndex = chapIndex;
        mTitle = title;
        mCallback = callback;
    }

    /** No opening when the chapter is done: the caller opens it through its callback. */
    public void closeOpen() {
        mOpenOnFinish = false;
    }

    /** A background fetch: the reader is not switched to the chapter. */
    public void closeAutoOpen() {
        mAutoOpen = false;
    }

    public int getBookId() {
        return mBookId;
    }

    public int getChapIndex() {
        return mChapIndex;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public void start() {
        // the chapter URL comes from the fee order; without one the task waits for it
        if (mDownloadInfo.downloadUrl == null || mDownloadInfo.downloadUrl.length() == 0) {
            mDownloadInfo.downloadStatus = 3;
            return;
        }
        super.start();
    }

    @Override
    protected void onFinish() {
        ChapDownloadManager manager = ChapDownloadManager.getInstance();
        manager.unregisterTask(mDownloadInfo.filePathName);
        BookFeeManager.getInstance().clearFeeState(mDownloadInfo.filePathName);
        super.onFinish();
        if (mCallback != null) {
            mCallback.onChapDownloaded(mBookId, mChapIndex, true);
        }
        if (mOpenOnFinish && mAutoOpen && manager.isManualStart()) {
            ChapDownloadManager.sendOpenChapterById(mDownloadInfo.filePathName, mBookId, mChapIndex, false);
        }
        manager.startNextWaitingTask2();
    }

    @Override
    protected void onError() {
        ChapDownloadManager manager = ChapDownloadManager.getInstance();
        manager.unregisterTask(mDownloadInfo.filePathName);
        if (mErrorMsg != null && mErrorMsg.contains(PAYMENT_REQUIRED)) {
            BookFeeManager.getInstance().markFeeState(mDownloadInfo.filePathName);
        }
        super.onError();
        if (mCallback != null) {
            mCallback.onChapDownloaded(mBookId, mChapIndex, false);
        }
        manager.startNextWaitingTask2();
    }
}
