/*
 * Holds one shared instance that posts work either to the main thread, through a Handler on the
 * main looper, or to a worker pool created on first use. Worker threads come from a factory that
 * names them DownloadWorker#1, #2 and so on, in creation order.
 */
package com.elravo.external.download.download.downloader.impl.util;

import android.os.Handler;
import android.os.Looper;

import com.dj.cihuai.executor.NamedThread;
import com.dj.cihuai.executor.DelegatingThreadPool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadThreadManager {

    private Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

    private static final DownloadThreadManager sInstance = new DownloadThreadManager();

    public static DownloadThreadManager getInstance() {
        return sInstance;
    }

    /**
     * True only when called from the thread whose looper is the main looper.
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private static class WorkerThreadFactory implements ThreadFactory {
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        WorkerThreadFactory() {
            // Threads join the security manager's group when one is installed, otherwise the group
            // of the thread that built the factory.
            SecurityManager securityManager = System.getSecurityManager();
            group = securityManager != null ? securityManager.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
        }

        @Override
        public Thread newThread(Runnable r) {
            return new NamedThread(group, r, "DownloadWorker#" + threadNumber.getAndIncrement(), 0L);
        }
    }

    private static final int CORE_POOL_SIZE = 3;

    private static final long KEEP_ALIVE = 30L;

    private volatile ExecutorService mWorkerExecutorService;


    /**
     * uptimeMillis is measured on the SystemClock.uptimeMillis clock used by Handler.postAtTime,
     * not on wall-clock time.
     */
    public void postToMainThreadAt(Runnable r, long uptimeMillis) {
        mMainThreadHandler.postAtTime(r, uptimeMillis);
    }

    public void postToMainThreadDelayed(Runnable r, long delayMillis) {
        mMainThreadHandler.postDelayed(r, delayMillis);
    }

    /**
     * Removes every pending post of this runnable from the main handler, whether it was posted
     * with a delay or at a fixed time.
     */
    public void removeMainThreadRunnable(Runnable r) {
        mMainThreadHandler.removeCallbacks(r);
    }

    /**
     * @param runnable 任务
     */
    public void runInWorkerThread(Runnable runnable) {
        // Double-checked locking. The volatile field lets later callers skip the lock, and the
        // second check inside the lock stops two threads that both saw null from building two
        // pools.
        if (mWorkerExecutorService == null) {
            synchronized (this) {
                if (mWorkerExecutorService == null) {
                    // The SynchronousQueue buffers nothing, so each task is handed straight to a
                    // thread. The maximum size is left at Integer.MAX_VALUE.
                    mWorkerExecutorService = new DelegatingThreadPool(
                            CORE_POOL_SIZE,
                            Integer.MAX_VALUE,
                            KEEP_ALIVE,
                            TimeUnit.SECONDS,
                            new SynchronousQueue<Runnable>(),
                            new WorkerThreadFactory());
                }
            }
        }
        mWorkerExecutorService.execute(runnable);
    }
}
