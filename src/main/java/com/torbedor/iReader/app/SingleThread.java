/*
 * Queues runnables on one shared daemon thread, so tasks from all instances run one at a time in
 * the order start is called.
 */
package com.torbedor.iReader.app;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在一个共用的单线程上顺序执行任务，多次 start 的任务排队执行，不会并发
 */
public class SingleThread {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "SingleThread");
        // Being a daemon, the thread never keeps the process alive.
        thread.setDaemon(true);
        return thread;
    });

    private final Runnable mTask;

    public SingleThread(Runnable task) {
        mTask = task;
    }

    public void start() {
        if (mTask != null) {
            EXECUTOR.execute(mTask);
        }
    }
}
