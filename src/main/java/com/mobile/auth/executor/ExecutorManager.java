/*
 * Keeps one process-wide thread pool behind a lazily created singleton. getInstance builds the
 * manager on its first call, and the constructor creates the pool; execute and submit then hand
 * work to it. Every method catches Throwable and passes it to ExceptionProcessor instead of
 * throwing, so after a failure getInstance and submit return null. CancelableTask is a Runnable
 * base class that carries a cancelled flag for subclasses to set and read.
 */
package com.mobile.auth.executor;

import com.dj.cihuai.executor.DelegatingThreadPool;
import com.mobile.auth.gatewayauth.ExceptionProcessor;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorManager {

    /**
     * Static, and set only by the constructor; if pool creation fails it stays null, and execute
     * and submit then pass the resulting NullPointerException to ExceptionProcessor.
     */
    private static ThreadPoolExecutor executor;

    private ExecutorManager() {
        initExecutor();
    }

    private static ExecutorManager instance;

    /**
     * Returns the same manager after the first successful call; the pool is created only here,
     * through the constructor.
     */
    public static ExecutorManager getInstance() {
        try {
            if (instance == null) {
                instance = new ExecutorManager();
            }
            return instance;
        } catch (Throwable throwable) {
            try {
                ExceptionProcessor.processException(throwable);
            } catch (Throwable nested) {
                ExceptionProcessor.processException(nested);
            }
        }
        return null;
    }

    private void initExecutor() {
        try {
            // 3 core and 5 maximum threads with a 3-second keep-alive. The queue is an unbounded
            // LinkedBlockingQueue, so work beyond 3 running tasks waits in the queue and the pool
            // never grows past 3 threads. allowCoreThreadTimeOut lets even core threads exit after
            // 3 idle seconds.
            executor = new DelegatingThreadPool(3, 5, 3, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            executor.allowCoreThreadTimeOut(true);
        } catch (Throwable throwable) {
            try {
                ExceptionProcessor.processException(throwable);
            } catch (Throwable nested) {
                ExceptionProcessor.processException(nested);
            }
        }
    }


    public void execute(Runnable runnable) {
        try {
            executor.execute(runnable);
        } catch (Throwable throwable) {
            try {
                ExceptionProcessor.processException(throwable);
            } catch (Throwable nested) {
                ExceptionProcessor.processException(nested);
            }
        }
    }

    /**
     * Returns the pool's Future, whose get yields null once the runnable finishes, or null if
     * submitting threw.
     */
    public Future submit(Runnable runnable) {
        try {
            return executor.submit(runnable);
        } catch (Throwable throwable) {
            try {
                ExceptionProcessor.processException(throwable);
            } catch (Throwable nested) {
                ExceptionProcessor.processException(nested);
            }
        }
        return null;
    }

    /**
     * The flag is only stored here; subclasses implement run and must check getCancelled
     * themselves for cancellation to have any effect.
     */
    public static abstract class CancelableTask implements Runnable{
        private boolean cancelled = false;
        public void setCancelled(boolean cancelled) {
            try {
                this.cancelled = cancelled;
            } catch (Throwable throwable) {
                try {
                    ExceptionProcessor.processException(throwable);
                } catch (Throwable nested) {
                    ExceptionProcessor.processException(nested);
                }
            }
        }
        public boolean getCancelled() {
            try {
                return cancelled;
            } catch (Throwable throwable) {
                try {
                    ExceptionProcessor.processException(throwable);
                } catch (Throwable nested) {
                    ExceptionProcessor.processException(nested);
                }
            }
            return false;
        }
    }

}
