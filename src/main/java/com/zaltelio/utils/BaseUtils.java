package com.zaltelio.utils;

import android.content.Context;

import com.torbedor.iReader.app.APP;

/**
 * Context for the module's toasts.
 */
public class BaseUtils {

    public static Context getContext() {
        return APP.getAppContext();
    }
}
