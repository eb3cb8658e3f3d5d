/*
 * Ties an ad window to one Activity's lifecycle. On Android Q and later, register subscribes this
 * listener on the Activity itself; on older versions it subscribes on the Application, and
 * unregister reverses it. Destroying the bound Activity clears the reference. The Application path
 * delivers callbacks for every Activity, so each handler compares the incoming Activity with the
 * bound one. Call unregister before the bound Activity is destroyed, because register and
 * unregister both return early once the reference is null.
 */
package com.dj.cihuai.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import com.torbedor.iReader.ad.window.AdWindow;

/**
 * 监听所绑定 {@code Activity} 的生命周期。
 */
public final class ActivityWatcher implements Application.ActivityLifecycleCallbacks {

    private Activity activity;
    /**
     * Held for the life of the watcher; unlike activity, it is never cleared here.
     */
    private AdWindow<?> adWindow;

    /**
     * activity 的引用在 Activity 销毁时会被置为 null
     */
    public ActivityWatcher(AdWindow<?> adWindow, Activity activity) {
        this.activity = activity;
        this.adWindow = adWindow;
    }

    /**
     * 注册生命周期监听器
     */
    public void register() {
        // Reads the field into a local, so the null check and the registration use the same
        // reference.
        Activity activity = this.activity;
        if (activity == null) {
            return;
        }
        // Per-Activity lifecycle callbacks exist only from API 29; older versions must listen on
        // the Application, which reports every Activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            activity.registerActivityLifecycleCallbacks(this);
        } else {
            activity.getApplication().registerActivityLifecycleCallbacks(this);
        }
    }


    /**
     * 反注册生命周期监听器
     */
    public void unregister() {
        Activity activity = this.activity;
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            activity.unregisterActivityLifecycleCallbacks(this);
        } else {
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // nothing
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // nothing
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // nothing
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // nothing
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // nothing
    }

    /**
     * 所绑定的 Activity 销毁时，释放对它的引用
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        // Skips other Activities, which reach this listener when it is registered on the
        // Application.
        if (this.activity != activity) {
            return;
        }
        this.activity = null;
    }

    /**
     * 所绑定的 Activity 即将结束时检查广告窗口状态
     */
    @Override
    public void onActivityPaused(Activity activity) {
        Activity current = this.activity;
        // Acts only when the bound Activity itself is pausing and isFinishing reports that it is
        // being closed, not merely covered by another screen.
        if (current == activity && current.isFinishing()) {
            AdWindow<?> adWindow = this.adWindow;
            if (adWindow != null && !adWindow.isRemoved()) {
            }
        }
    }
}
