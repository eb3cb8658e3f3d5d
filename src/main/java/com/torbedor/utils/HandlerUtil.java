package com.torbedor.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs code on the main thread.
 */
public class HandlerUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Runs the task now when on the main thread, otherwise posts it there.
     */
    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        MAIN.postDelayed(task, delayMillis);
    }
}
