/*
 * Rejection handler that hands any task a pool refuses to ThreadPools.fallbackPool() instead of
 * discarding it or throwing.
 */
package com.dj.cihuai.executor;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public class RetryRejectedHandler implements RejectedExecutionHandler {

    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        ThreadPools.fallbackPool()
                .execute(r);
    }
}
