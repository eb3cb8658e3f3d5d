/*
 * Thread pool that, while FeatureFlags.isEnabled() is true, forwards each task to the public
 * delegate field if it is set, or else to ThreadPools.mainPool(), instead of using its own
 * workers; with the flag off it runs tasks itself. An OutOfMemoryError during forwarding reports
 * mainPool to PoolDiagnostics and reroutes the task to ThreadPools.fallbackPool(). Constructors
 * call configureKeepAlive, which lets idle core threads expire after at least 10 seconds when the
 * flag is on. Assigning delegate at any time changes where later submissions go, with no further
 * setup.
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

public class DelegatingThreadPool extends ThreadPoolExecutor {

    public PoolProvider poolProvider;

    {
        // Unlike DefaultThreadPool, the provider is built around the shared main pool rather than
        // this instance.
        poolProvider = new PoolProvider(ThreadPools.mainPool());
    }

    /**
     * Null means tasks go to mainPool. Any executor assigned here takes every later submission
     * while the flag is on.
     */
    public ThreadPoolExecutor delegate = null;

    public DelegatingThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
        configureKeepAlive();
    }

    public DelegatingThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
        configureKeepAlive();
    }

    public DelegatingThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
        configureKeepAlive();
    }

    public DelegatingThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
        configureKeepAlive();
    }

    @Override
    public Future<?> submit(Runnable task) {
        if (!FeatureFlags.isEnabled()) {
            return super.submit(task);
        }

        try {
            // The field is copied to a local once, so a concurrent reset to null between the check
            // and the call cannot cause a NullPointerException.
            ThreadPoolExecutor delegate = this.delegate;
            if (delegate != null) {
                return delegate.submit(task);
            }

            return ThreadPools.mainPool().submit(task);
        } catch (OutOfMemoryError e) {
            // Out of memory: report the shared pool and hand the task to the fallback pool
            com.dj.cihuai.diagnostics.PoolDiagnostics
                    .onOutOfMemory(ThreadPools.mainPool());

            return ThreadPools.fallbackPool().submit(task);
        }
    }

    @Override
    public <T> Future<T> submit(Callable<T> task) {
        // With the flag off, super.submit wraps the task and calls the overridden execute, which
        // checks the flag again and then queues it locally.
        if (!FeatureFlags.isEnabled()) {
            return super.submit(task);
        }

        try {
            ThreadPoolExecutor delegate = this.delegate;
            if (delegate != null) {
                return delegate.submit(task);
            }

            return ThreadPools.mainPool().submit(task);
        } catch (OutOfMemoryError e) {
            com.dj.cihuai.diagnostics.PoolDiagnostics
                    .onOutOfMemory(ThreadPools.mainPool());

            return ThreadPools.fallbackPool().submit(task);
        }
    }

    @Override
    public void execute(Runnable task) {
        if (!FeatureFlags.isEnabled()) {
            super.execute(task);
            return;
        }

        try {
            // The same single read of delegate as in submit, so one call never mixes two targets.
            ThreadPoolExecutor delegate = this.delegate;
            if (delegate != null) {
                delegate.execute(task);
            } else {
                ThreadPools.mainPool().execute(task);
            }
        } catch (OutOfMemoryError e) {
            com.dj.cihuai.diagnostics.PoolDiagnostics
                    .onOutOfMemory(ThreadPools.mainPool());

            ThreadPools.fallbackPool().execute(task);
        }
    }

    /**
     * Same rule as DefaultThreadPool but with a 10-second floor: 5 becomes 10 and 30 stays 30.
     * Without the floor, a zero keep-alive would make allowCoreThreadTimeOut throw, and that
     * exception is swallowed here.
     */
    private void configureKeepAlive() {
        try {
            if (FeatureFlags.isEnabled() && !allowsCoreThreadTimeOut()) {
                TimeUnit unit = TimeUnit.SECONDS;
                super.setKeepAliveTime(Math.max(10, getKeepAliveTime(unit)), unit);
                allowCoreThreadTimeOut(true);
            }
        } catch (Exception e) {
        }
    }


}
