package com.torbedor.utils;

import android.app.Activity;

import com.torbedor.iReader.app.APP;

/**
 * The activities of the app; the top one is the activity in front.
 */
public class ActivityStack {

    private static final ActivityStack sInstance = new ActivityStack();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return sInstance;
    }

    /**
     * @return the activity in front, or null when none is (all are finishing)
     */
    public Activity getTopActivity() {
        Activity activity = APP.getCurrActivity();
        return activity == null || activity.isFinishing() ? null : activity;
    }
}
