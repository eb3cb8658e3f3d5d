package com.torbedor.iReader.core.serializedEpub.task;

import android.os.Handler;
import android.os.Looper;

import com.dj.cihuai.task.ChapterDocument;
import com.torbedor.iReader.core.download.DownloadManager;
import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the serialized EPUB work off the main thread: chapter-range jobs keyed by EpubKeys, single
 * jobs (a chapter token, the public resource), and the book downloads of its own DownloadManager.
 */
public class EpubTaskManager {

    /** A single job; its return value goes to the callback as extra, an exception means failure. */
    public interface Job {
        Object call() throws Exception;
    }

    private static final EpubTaskManager sInstance = new EpubTaskManager();

    private final ExecutorService mRangeExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "epub-chapters");
        t.setDaemon(true);
        return t;
    });
    private final ExecutorService mJobExecutor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "epub-job");
        t.setDaemon(true);
        return t;
    });
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final HashMap<String, EpubDownloadTasks> mJobs = new HashMap<>();
    private final DownloadManager mDownloadManager = new DownloadManager();

    private EpubTaskManager() {
        mDownloadManager.initDownloadMap();
    }

    public static EpubTaskManager getInstance() {
        return sInstance;
    }

    public DownloadManager getDownloadManager() {
        return mDownloadManager;
    }

    /** Queues the job unless one with its key runs; returns the job that has the key. */
    synchronized EpubDownloadTasks submit(EpubDownloadTasks job) {
        EpubDownloadTasks running = mJobs.get(job.key);
        if (running != null) {
            return running;
        }
        mJobs.put(job.key, job);
        mRangeExecutor.execute(job);
        return job;
    }

    synchronized void removeJob(String key, EpubDownloadTasks job) {
        if (mJobs.get(key) == job) {
            mJobs.remove(key);
        }
    }

    public synchronized boolean hasTask(String key) {
        return mJobs.containsKey(key) || mDownloadManager.hasTask(key);
    }

    public boolean isDownloading(String key) {
        return hasTask(key) || mDownloadManager.isDownloading(key);
    }

    public synchronized void cancelDownload(String key) {
        EpubDownloadTasks job = mJobs.remove(key);
        if (job != null) {
            job.canceled = true;
        }
    }

    /** Stops every chapter job. */
    public synchronized void cancelDownload() {
        for (EpubDownloadTasks job : mJobs.values()) {
            job.canceled = true;
        }
        mJobs.clear();
    }

    void runInBackground(Runnable r) {
        mJobExecutor.execute(r);
    }

    /** Runs the job and tells the callback on the main thread. */
    public void execute(final Job job, final ChapterDocument callback) {
        mJobExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                Object extra;
                try {
                    extra = job.call();
                    ok = true;
                } catch (Exception e) {
                    LOG.e(e);
                    extra = e.getMessage();
                    ok = false;
                }
                final boolean result = ok;
                final Object data = extra;
                if (callback != null) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.update(null, result, data);
                        }
                    });
                }
            }
        });
    }
}
