/*
 * Runs auth tasks on a shared pool and sends their failures to a handler owned by each task.
 * ExceptionHandlingTask installs its handler on the pool thread around runTask, so an exception
 * escaping runTask reaches that handler; execute also calls the handler directly when the pool
 * refuses a task. Tasks built with a Context and AuthBundle add the exception to the bundle's log
 * and dispatch code "200025" through ResultDispatcher; tasks built without them only print the
 * stack trace.
 */
package com.mobile.auth.task;

import android.content.Context;

import com.cmic.sso.sdk.AuthBundle;
import com.dj.cihuai.executor.DelegatingThreadPool;
import com.mobile.auth.result.ResultDispatcher;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

public class TaskRunner {

    /**
     * No core threads and a SynchronousQueue, so each task needs an idle thread or a new one, up
     * to 30; a 31st concurrent task is rejected and execute reports it. Idle threads end after 60
     * seconds.
     */
    private static final ExecutorService executor = new DelegatingThreadPool(
            0, 30, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());

    public static void execute(ExceptionHandlingTask task) {
        try {
            executor.execute(task);
        } catch (Exception e) {
            // the pool rejected the task: report it through the task's own handler
            task.uncaughtHandler.uncaughtException(Thread.currentThread(), e);
        }
    }

    public abstract static class ExceptionHandlingTask implements Runnable {

        private final Thread.UncaughtExceptionHandler uncaughtHandler;
        protected ExceptionHandlingTask(final Context context, final AuthBundle sdkResult) {
            uncaughtHandler =
                    new Thread.UncaughtExceptionHandler() {
                        @Override
                        public void uncaughtException(Thread t, Throwable e) {
                            sdkResult.getLogBean().exceptions.add(e);
                            ResultDispatcher.getInstance(context).dispatch("200025", "发生未知错误",
                                    sdkResult, null);

                        }
                    };
        }

        protected ExceptionHandlingTask() {
            uncaughtHandler =
                    new Thread.UncaughtExceptionHandler() {
                        @Override
                        public void uncaughtException(Thread t, Throwable e) {
                            e.printStackTrace();
                        }
                    };
        }


        protected abstract void runTask();

        @Override
        public void run() {

            // Cleared after runTask returns, so the next task on this pooled thread does not
            // inherit this task's handler.
            Thread.currentThread().setUncaughtExceptionHandler(uncaughtHandler);
            runTask();
            Thread.currentThread().setUncaughtExceptionHandler(null);

        }


    }

}
