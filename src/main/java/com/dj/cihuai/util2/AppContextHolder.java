/*
 * Holds one process-wide Context, always the application context when set. If nothing was set, it
 * is filled lazily on first read from CurrentApplication.
 */
package com.dj.cihuai.util2;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * 保存全局Context与APPLication的工具类。
 */
public final class AppContextHolder {
    @SuppressLint("StaticFieldLeak")
    private static Context appContext = null;

    private AppContextHolder() {

    }

    public static void setContext(Context newContext) {
        // Storing getApplicationContext rather than the argument keeps a static reference from
        // holding on to an Activity.
        appContext = newContext != null ? newContext.getApplicationContext() : null;
    }

    public static Context getContext() {
        // Also re-queried whenever setContext(null) cleared the field; the result can still be
        // null if CurrentApplication cannot find the Application.
        if (appContext == null) {
            appContext = CurrentApplication.getApplication();
        }
        return appContext;
    }

}
