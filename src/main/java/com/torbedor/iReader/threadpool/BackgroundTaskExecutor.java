/*
 * Runs background tasks on a fixed-size pool of daemon threads fed by an unbounded queue. Surplus
 * tasks wait in the queue instead of being rejected, and idle threads, core ones included, end
 * after 30 seconds.
 */
package com.torbedor.iReader.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 后台任务线程池
 */
public class BackgroundTaskExecutor {
    /**
     * Clamped to the range 2 to 4: one processor gives 2, eight processors give 4.
     */
    private static final int CORE_SIZE = Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()));

    private static final ExecutorService EXECUTOR;

    static {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(CORE_SIZE, CORE_SIZE, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "bg-task-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
        // Lets core threads time out too, so after 30 idle seconds the pool drops to zero threads
        // and starts them again on the next task.
        pool.allowCoreThreadTimeOut(true);
        EXECUTOR = pool;
    }

    public static void execute(Runnable task) {
        if (task != null) {
            EXECUTOR.execute(task);
        }
    }
}
