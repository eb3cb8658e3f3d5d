package com.dj.cihuai.executor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's shared pools: main (unbounded, for general work), secondary (bounded, for the SDKs'
 * work when pooling is on) and fallback (one thread, used when a pool can't take more).
 */
public class ThreadPools {

    private static final AtomicInteger sCount = new AtomicInteger(1);

    private static final ThreadPoolExecutor MAIN = create(0, Integer.MAX_VALUE, new SynchronousQueue<Runnable>(), "main");
    private static final ThreadPoolExecutor SECONDARY = create(4, 4, new LinkedBlockingQueue<Runnable>(), "secondary");
    private static final ThreadPoolExecutor FALLBACK = create(1, 1, new LinkedBlockingQueue<Runnable>(), "fallback");

    private static ThreadPoolExecutor create(int core, int max, java.util.concurrent.BlockingQueue<Runnable> queue, String name) {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(core, max, 30L, TimeUnit.SECONDS, queue,
                r -> new NamedThread(r, "pool-" + name + "-" + sCount.getAndIncrement()));
        if (core > 0) {
            pool.allowCoreThreadTimeOut(true);
        }
        return pool;
    }

    public static ThreadPoolExecutor mainPool() {
        return MAIN;
    }

    public static ThreadPoolExecutor secondaryPool() {
        return SECONDARY;
    }

    public static ThreadPoolExecutor fallbackPool() {
        return FALLBACK;
    }
}
