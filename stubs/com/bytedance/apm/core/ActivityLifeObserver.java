// Stand-in for the ByteDance APM activity observer (the SDK is not shipped): it follows resumed activities once registered.
package com.bytedance.apm.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityLifeObserver implements Application.ActivityLifecycleCallbacks {
    private static final ActivityLifeObserver sInstance = new ActivityLifeObserver();
    private String topActivityClassName;

    public static ActivityLifeObserver getInstance() {
        return sInstance;
    }

    public void register(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    public String getTopActivityClassName() {
        return topActivityClassName;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        topActivityClassName = activity.getClass().getName();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
