package com.dj.cihuai.common.thread.executor;

import com.dj.cihuai.executor.NamedThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread for the monitors' small jobs, run in order.
 */
public class BackgroundExecutor {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(
            r -> new NamedThread(r, "monitor-background"));

    public static void post(Runnable task) {
        if (task != null) {
            EXECUTOR.execute(task);
        }
    }
}
