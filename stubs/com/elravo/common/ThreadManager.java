// Stand-in for the thread helper of the Noah (Elravo) ad SDK (the SDK is not shipped).
package com.elravo.common;

import android.os.Handler;
import android.os.Looper;

public class ThreadManager {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    /** type: the SDK's thread kind; every kind runs on the main looper here. */
    public static void post(int type, Runnable runnable) {
        sHandler.post(runnable);
    }

    public static void postDelayed(int type, Runnable runnable, long delayMillis) {
        sHandler.postDelayed(runnable, delayMillis);
    }

    public static void removeRunnable(Runnable runnable) {
        if (runnable != null) {
            sHandler.removeCallbacks(runnable);
        }
    }
}
