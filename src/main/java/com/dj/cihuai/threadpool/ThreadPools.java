package com.dj.cihuai.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Fixed-size pools whose idle threads end after a minute, so an unused pool holds no threads.
 */
public class ThreadPools {

    public static ThreadPoolExecutor newFixedPool(int size, ThreadFactory factory) {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(size, size, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), factory);
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    public static ExecutorService newPool(int size, ThreadFactory factory) {
        return newFixedPool(Math.max(1, size), factory);
    }
}
