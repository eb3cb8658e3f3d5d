/*
 * Runs ad SDK setup work on one of three targets: a cached pool of daemon threads for tasks that
 * may overlap, a single daemon thread that runs tasks one at a time in submission order, or the
 * main looper. A null task is dropped everywhere. Each extra name forwards to runConcurrent or
 * runSerial, so the method name only decides which of the two executors runs the task.
 */
package com.torbedor.iReader.threadpool;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 广告 SDK 初始化任务：可并发的平台放进并发池，其余的排进一条串行线程，
 * runOnMainThread 在主线程执行。
 */
public class AdTaskRunner {

    /**
     * A cached pool starts a new thread whenever none is idle, so the number of tasks running at
     * once has no cap.
     */
    private static final ExecutorService CONCURRENT = Executors.newCachedThreadPool(factory("ad-concurrent-"));
    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor(factory("ad-serial-"));
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Threads are named with the prefix plus a per-factory counter starting at 1, e.g.
     * "ad-serial-1"; as daemon threads they do not keep the process's JVM from exiting.
     */
    private static ThreadFactory factory(final String prefix) {
        return new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, prefix + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        };
    }

    /*------------ 并发 ------------*/

    public static void runConcurrent(Runnable task) {
        if (task != null) {
            CONCURRENT.execute(task);
        }
    }

    public static void execute(Runnable task) {
        runConcurrent(task);
    }

    public static void executeConcurrent(Runnable task) {
        runConcurrent(task);
    }

    public static void runConcurrently(Runnable task) {
        runConcurrent(task);
    }

    public static void runConcurrentTask(Runnable task) {
        runConcurrent(task);
    }

    public static void runInBackground(Runnable task) {
        runConcurrent(task);
    }

    /*------------ 串行 ------------*/

    public static void runSerial(Runnable task) {
        if (task != null) {
            SERIAL.execute(task);
        }
    }

    public static void executeSerial(Runnable task) {
        runSerial(task);
    }

    public static void executeBackground(Runnable task) {
        runSerial(task);
    }

    public static void runSerially(Runnable task) {
        runSerial(task);
    }

    public static void runTask(Runnable task) {
        runSerial(task);
    }

    /*------------ 主线程 ------------*/

    public static void runOnMainThread(Runnable task) {
        if (task == null) {
            return;
        }
        // On the main thread the task runs synchronously before this call returns; from any other
        // thread it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }
}
