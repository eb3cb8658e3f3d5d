package com.torbedor.iReader.core.serializedEpub.task;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One chapter-range job of a serialized EPUB book: fetches chapters start..end (zero-based) that
 * are not on disk yet, each through the fee check, one after another, and reports each step. The
 * first chapter that can't be had (not paid, no network) ends the job.
 */
public class EpubDownloadTasks implements Runnable {

    /** Progress of a job: chapters start..total-1, current the one just fetched. */
    public static class DownloadEvent {
        public int bookId;
        /** zero-based first chapter */
        public int start;
        /** one-based first chapter */
        public int startIndex;
        /** zero-based chapter just done */
        public int current;
        /** zero-based end, exclusive */
        public int total;
        public int totalCount;
        public int finishedCount;
    }

    public interface DownloadProgressListener {
        void onEventProgress(DownloadEvent event, boolean done);
    }

    /** The job's end: success, and on failure the server's {errorCode, errorMessage}. */
    interface ResultListener {
        void onResult(boolean success, JSONObject error);
    }

    final String key;
    final DownloadEvent event = new DownloadEvent();
    private final List<DownloadProgressListener> mListeners = new CopyOnWriteArrayList<>();
    private final ResultListener mResult;
    volatile boolean canceled;

    /**
     * @param startIndex one-based first chapter
     * @param endIndex   one-based last chapter, or -1 for the book's last chapter (learned from the
     *                   first answer)
     */
    EpubDownloadTasks(String key, int bookId, int startIndex, int endIndex, ResultListener result) {
        this.key = key;
        mResult = result;
        event.bookId = bookId;
        event.startIndex = Math.max(startIndex, 1);
        event.start = event.startIndex - 1;
        event.current = event.start;
        event.total = endIndex < 0 ? -1 : endIndex;
        event.totalCount = endIndex < 0 ? 0 : Math.max(endIndex - event.start, 0);
    }

    void addListener(DownloadProgressListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @Override
    public void run() {
        JSONObject error = null;
        int chap = event.start;
        while (!canceled && (event.total < 0 || chap < event.total)) {
            if (!FILE.isExist(PATH.getSerializedEpubChapPathName(event.bookId, chap))) {
                SerializedEpubTaskManager.ChapterResult result = SerializedEpubTaskManager.fetchChapter(event.bookId, chap);
                if (event.total < 0) {
                    event.total = result.chapterCount > 0 ? result.chapterCount : chap + 1;
                    event.totalCount = Math.max(event.total - event.start, 0);
                }
                if (!result.ok) {
                    error = result.error;
                    break;
                }
            } else if (event.total < 0) {
                event.total = chap + 1;
                event.totalCount = 1;
            }
            event.current = chap;
            event.finishedCount++;
            chap++;
            notifyProgress(false);
        }
        boolean ok = error == null && !canceled;
        notifyProgress(true);
        EpubTaskManager.getInstance().removeJob(key, this);
        if (mResult != null) {
            mResult.onResult(ok, error);
        }
    }

    private void notifyProgress(boolean done) {
        for (DownloadProgressListener l : mListeners) {
            l.onEventProgress(event, done);
        }
        DownloadProgressListener bookListener = SerializedEpubTaskManager.getInstance().getProgressListener(event.bookId);
        if (bookListener != null && !mListeners.contains(bookListener)) {
            bookListener.onEventProgress(event, done);
        }
    }
}
