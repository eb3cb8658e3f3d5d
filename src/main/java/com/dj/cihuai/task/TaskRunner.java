/*
 * Posts the runnable to the main looper's queue. It runs on the main thread after the current
 * message, even when posted from the main thread.
 */
package com.dj.cihuai.task;

import android.os.Handler;
import android.os.Looper;

/**
 * 把任务放到主线程的下一轮消息里执行
 */
public class TaskRunner {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void run(Runnable task) {
        sHandler.post(task);
    }
}
