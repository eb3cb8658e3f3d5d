/*
 * Holds one process-wide cached pool. Threads are made on demand, reused when idle, and named
 * task-executor-1, task-executor-2 and so on.
 */
package com.dj.cihuai.thread;

import com.dj.cihuai.executor.NamedThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The shared background pool of the utility tasks.
 */
public class ThreadPools {

    /**
     * The counter starts at 1, so the first thread is task-executor-1. getAndIncrement keeps names
     * unique even when threads are created concurrently.
     */
    private static final AtomicInteger sCount = new AtomicInteger(1);

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(
            r -> new NamedThread(r, "task-executor-" + sCount.getAndIncrement()));

    public static ExecutorService getExecutorService() {
        return EXECUTOR;
    }
}
