/*
 * Runs one chapter-range job per book path and fetches its chapters strictly one at a time.
 * startDownload builds a Job and calls next, which skips chapters already on disk and asks
 * ChapDownloadManager for the current one. Each callback, under this instance's lock, reports
 * progress, advances current and calls next again. A failure or the end of the range calls finish,
 * which drops the job and tells the listener done. cancel marks the job so that late callbacks are
 * ignored.
 */
package com.torbedor.iReader.core.ebk3;

import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.app.PATH;

import java.util.HashMap;

/**
 * Caches the chapters of a book from a start chapter to the end, one after another through
 * ChapDownloadManager. Jobs are keyed by the book file path.
 */
public class EBK3ChapDownloadKey {

    private static final EBK3ChapDownloadKey sInstance = new EBK3ChapDownloadKey();

    private final HashMap<String, Job> mJobs = new HashMap<>();
    private Ebk3DownloadListener mListener;

    private EBK3ChapDownloadKey() {
    }

    public static EBK3ChapDownloadKey getInstance() {
        return sInstance;
    }

    public void setDownloadListener(Ebk3DownloadListener listener) {
        mListener = listener;
    }

    public synchronized boolean isDownloading(String bookPath) {
        return bookPath != null && mJobs.containsKey(bookPath);
    }

    public void download(int bookId, int startIndex, String bookPath, int chapterCount) {
        startDownload(bookId, startIndex, bookPath, chapterCount);
    }

    public synchronized void startDownload(int bookId, int startIndex, String bookPath, int chapterCount) {
        // A null path, a path that already has a job, or a count of zero or less starts nothing.
        if (bookPath == null || mJobs.containsKey(bookPath) || chapterCount <= 0) {
            return;
        }
        Job job = new Job();
        job.path = bookPath;
        job.event.bookId = bookId;
        // Example: startIndex -3 and chapterCount 10 give start 0, end 9 and current 0.
        job.event.start = Math.max(startIndex, 0);
        job.event.end = chapterCount - 1;
        job.event.current = job.event.start;
        mJobs.put(bookPath, job);
        next(job);
    }

    public synchronized void cancel(String bookPath) {
        Job job = mJobs.remove(bookPath);
        if (job != null) {
            job.canceled = true;
            ChapDownloadManager manager = ChapDownloadManager.getInstance();
            // The job has only one chapter requested at a time, so removing the current chapter's
            // waiting or running task is enough.
            String chapPath = PATH.getChapPathName(job.event.bookId, job.event.current);
            manager.removeWaitingTask(chapPath);
            manager.removeTask(chapPath);
        }
    }

    /** Requests the job's current chapter, skipping those already on disk. */
    private void next(final Job job) {
        // Example: with chapters 2 and 3 on disk, current 2 and end 9, chapter 4 is requested. If
        // every chapter exists, finish runs at once with no per-chapter progress.
        while (job.event.current <= job.event.end
                && FILE.isExist(PATH.getChapPathName(job.event.bookId, job.event.current))) {
            job.event.current++;
        }
        if (job.event.current > job.event.end) {
            finish(job);
            return;
        }
        ChapDownloadManager.getInstance().requestChap(job.event.bookId, job.event.current, 1, new ChapDownload.Callback2() {
            @Override
            public void onChapDownloaded(int bookId, int chapIndex, boolean success) {
                // This takes the same lock as startDownload and cancel, so a callback and a cancel
                // cannot interleave.
                synchronized (EBK3ChapDownloadKey.this) {
                    if (job.canceled) {
                        return;
                    }
                    // A single failed chapter ends the whole job; the listener gets done true with
                    // current still on that chapter.
                    if (!success) {
                        finish(job);
                        return;
                    }
                    // Progress is sent before the increment, so event.current names the chapter
                    // just fetched.
                    notifyProgress(job.event, false);
                    job.event.current++;
                    next(job);
                }
            }
        });
    }

    private void finish(Job job) {
        mJobs.remove(job.path);
        notifyProgress(job.event, true);
    }

    private void notifyProgress(Ebk3DownloadEvent event, boolean done) {
        if (mListener != null) {
            mListener.onEventProgress(event, done);
        }
    }

    private static class Job {
        String path;
        boolean canceled;
        final Ebk3DownloadEvent event = new Ebk3DownloadEvent();
    }
}
