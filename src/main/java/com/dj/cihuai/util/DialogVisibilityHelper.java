package com.dj.cihuai.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs the ad adapters' isReady checks off the calling thread, so the caller can wait for a bounded time.
 */
public class DialogVisibilityHelper {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "ad-ready-check");
        thread.setDaemon(true);
        return thread;
    });

    public static <T> Future<T> submit(Callable<T> callable) {
        return EXECUTOR.submit(callable);
    }
}
