/*
 * Thread pool that, while FeatureFlags.isEnabled() is true, forwards each submit and execute call
 * to ThreadPools.secondaryPool() instead of running the task on its own workers; with the flag off
 * it behaves as a plain ThreadPoolExecutor. If forwarding throws OutOfMemoryError, the secondary
 * pool is reported to PoolDiagnostics and the task goes to ThreadPools.fallbackPool(). Every
 * constructor calls configureKeepAlive after super, so idle core threads can expire when the flag
 * is on at construction. The flag is read again on each call, so it can differ between
 * construction and use.
 */
package com.dj.cihuai.executor;

import com.dj.cihuai.pool.PoolProvider;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DefaultThreadPool extends ThreadPoolExecutor {

    public PoolProvider poolProvider;

    {
        // The instance initializer runs after super returns and before the constructor body, so
        // poolProvider already refers to this pool when configureKeepAlive runs.
        poolProvider = new PoolProvider(this);
    }

    public DefaultThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
        configureKeepAlive();
    }

    public DefaultThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
        configureKeepAlive();
    }

    public DefaultThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
        configureKeepAlive();
    }

    public DefaultThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
        configureKeepAlive();
    }

    @Override
    public Future<?> submit(Runnable task) {
        // With the flag off, super.submit wraps the task and calls the overridden execute, which
        // checks the flag again and then queues the task on this pool.
        if (!FeatureFlags.isEnabled()) {
            return super.submit(task);
        }

        try {
            // The Future comes from the secondary pool, so cancelling or waiting on it acts on
            // that pool's copy of the task.
            return ThreadPools.secondaryPool().submit(task);
        } catch (OutOfMemoryError e) {
            // Out of memory: report the shared pool and hand the task to the fallback pool
            com.dj.cihuai.diagnostics.PoolDiagnostics
                    .onOutOfMemory(ThreadPools.secondaryPool());

            return ThreadPools.fallbackPool().submit(task);
        }
    }

    @Override
    public <T> Future<T> submit(Callable<T> task) {
        if (!FeatureFlags.isEnabled()) {
            return super.submit(task);
        }

        try {
            return ThreadPools.secondaryPool().submit(task);
        } catch (OutOfMemoryError e) {
            com.dj.cihuai.diagnostics.PoolDiagnostics
                    .onOutOfMemory(ThreadPools.secondaryPool());

            return ThreadPools.fallbackPool().submit(task);
        }
    }

    @Override
    public void execute(Runnable task) {
        // Same routing as submit, but no Future is returned, so a failing task is handled only by
        // the pool that runs it.
        if (!FeatureFlags.isEnabled()) {
            super.execute(task);
            return;
        }

        try {
            ThreadPools.secondaryPool().execute(task);
        } catch (OutOfMemoryError e) {
            com.dj.cihuai.diagnostics.PoolDiagnostics
                    .onOutOfMemory(ThreadPools.secondaryPool());

            ThreadPools.fallbackPool().execute(task);
        }
    }

    /**
     * With the flag on and core timeout not yet allowed, raises keep-alive to at least 2 seconds
     * and lets core threads expire; for example 0 becomes 2 and 60 stays 60. The minimum matters
     * because allowCoreThreadTimeOut(true) throws IllegalArgumentException on a zero keep-alive,
     * and any exception here is swallowed, so construction continues.
     */
    private void configureKeepAlive() {
        try {
            if (FeatureFlags.isEnabled() && !allowsCoreThreadTimeOut()) {
                TimeUnit unit = TimeUnit.SECONDS;
                super.setKeepAliveTime(Math.max(2, getKeepAliveTime(unit)), unit);
                allowCoreThreadTimeOut(true);
            }
        } catch (Exception e) {
        }
    }


}
