package com.dj.cihuai.executor;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs the ad adapters' readiness checks on a worker, so the caller can wait for a bounded time.
 */
public class DialogVisibilityHelper {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> new NamedThread(r, "ad-ready-check"));

    public static <T> Future<T> submit(Callable<T> callable) {
        return EXECUTOR.submit(callable);
    }
}
