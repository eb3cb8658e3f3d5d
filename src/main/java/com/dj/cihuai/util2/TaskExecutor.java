/*
 * Runs Runnables on the one ExecutorService obtained from ThreadPools when the class loads, and
 * exposes that same executor for callers that need an Executor.
 */
package com.dj.cihuai.util2;

import com.dj.cihuai.thread.ThreadPools;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * 一个运行异步任务的执行器，基于ThreadPools。
 */
public class TaskExecutor {
    private TaskExecutor() {

    }

    /**
     * Fetched once; every call to execute and getExecutor uses this same instance.
     */
    private static final ExecutorService executor = ThreadPools.getExecutorService();

    public static Executor getExecutor() {
        return executor;
    }

    public static void execute(Runnable command) {
        executor.execute(command);
    }
}
