package com.torbedor.app.identity;

import android.app.Application;
import android.content.Context;

import com.torbedor.iReader.app.APP;

/**
 * The application the device-id readers work with: the one given to init, else the app's own.
 */
public class IdentityInitHelper {

    private static Application sApplication;

    public static void init(Application application) {
        sApplication = application;
    }

    public static Application getApplication() {
        if (sApplication == null) {
            Context context = APP.getAppContext();
            if (context != null && context.getApplicationContext() instanceof Application) {
                sApplication = (Application) context.getApplicationContext();
            }
        }
        return sApplication;
    }
}
