package com.torbedor.utils;

import android.content.Context;

import com.torbedor.iReader.app.APP;

/**
 * The application context for code that has none at hand.
 */
public class ContextUtils {

    public static Context getContext() {
        return APP.getAppContext();
    }
}
