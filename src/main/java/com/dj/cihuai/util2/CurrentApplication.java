/*
 * Finds the process's Application without being handed a Context, by reflecting on
 * android.app.ActivityThread. The class is looked up once at class load. getApplication calls
 * getActivityThread, then invokes getApplication on the returned object, and caches the first
 * non-null result. Both methods are synchronized on the class, and each failure along the path
 * returns null instead of throwing.
 */
package com.dj.cihuai.util2;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

/**
 * 获取当前Application
 */
@SuppressLint("PrivateApi")
public final class CurrentApplication {
    private static Application application;
    /**
     * Stays null if the class lookup failed, and both public methods then return null right away.
     */
    private static Class<?> activityThreadClass;

    static {
        try {
            activityThreadClass = Class.forName("android.app.ActivityThread");
        } catch (Throwable ignored) {
        }
    }

    private CurrentApplication() {

    }

    /**
     * 获取当前进程的ActivityThread
     */
    @SuppressLint("PrivateApi")
    public synchronized static Object getActivityThread() {
        if (activityThreadClass == null) {
            return null;
        }
        try {
            // Looked up on each call, since only the Application result is cached, not the thread
            // object.
            final Method currentActivityThread = activityThreadClass.getMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            long newId = Thread.currentThread().getId();
            long id = Looper.getMainLooper().getThread().getId();
            // On the main thread, or on API 18 and above, the static currentActivityThread method
            // is invoked directly from the calling thread. Otherwise the call is posted to the
            // main looper.
            if (newId == id || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return currentActivityThread.invoke(null);
            } else {
                final Object object = new Object();
                final Object[] arr = new Object[1];
                synchronized (object) {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        try {
                            arr[0] = currentActivityThread.invoke(null);
                        } catch (Throwable e) {

                        }
                        try {
                            object.notify();
                        } catch (Throwable e) {

                        }
                    });
                }
                try {
                    object.wait();
                } catch (Throwable e) {
                    return null;
                }
                try {
                    return arr[0];
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取当前进程的Application
     *
     * @return 无特殊情况下，应当不会返回null。
     */
    public synchronized static Application getApplication() {
        // Once a non-null Application has been stored, later calls return it without any
        // reflection.
        if (application != null) {
            return application;
        }
        if (activityThreadClass == null) {
            return null;
        }
        Object activityThread = getActivityThread();
        if (activityThread == null) {
            return null;
        }
        try {
            // Looked up on the runtime class of the ActivityThread object. A failed invoke or cast
            // leaves the cache empty, so the next call tries again.
            Method getApplication = activityThread.getClass().getMethod("getApplication");
            getApplication.setAccessible(true);
            application = (Application) getApplication.invoke(activityThread);
            return application;
        } catch (Throwable e) {

        }
        return null;
    }
}
