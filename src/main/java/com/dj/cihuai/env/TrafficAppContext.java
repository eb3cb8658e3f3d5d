package com.dj.cihuai.env;

import android.content.Context;

import com.torbedor.iReader.app.APP;

/**
 * The context the traffic monitor binds its service with, and its debug flag.
 */
public class TrafficAppContext {

    public static Context context = APP.getAppContext();

    public static boolean isDebug() {
        return com.dj.cihuai.traffic.TrafficAppContext.debugMode;
    }
}
