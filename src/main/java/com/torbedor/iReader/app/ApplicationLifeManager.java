/*
 * Tracks how many Activities are started to tell when the whole app moves between foreground and
 * background. It writes APP.sIsFontground and APP.backgroundTime and notifies registered callbacks
 * on each transition. On a return from the background it may open the splash ad page, passing how
 * long the app was away.
 */
package com.torbedor.iReader.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.vellelor.iReader.ui.activity.ShowAdActivity;
import com.vellelor.iReader.ui.activity.WelcomeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 跟踪 Activity 的生命周期，判断应用在前台还是后台，并在切换时通知回调。
 * 从后台回到前台（热启动）时拉起开屏广告页。
 */
public class ApplicationLifeManager implements Application.ActivityLifecycleCallbacks {

    /** 最近一个 onResume 的 Activity 类名 */
    public static String currentResumeActivityClassName = "";

    /** 书架页是否已创建 */
    public static boolean isBookShelfCreated = false;

    /**
     * Ad position and source passed to ShowAdActivity on a hot start.
     */
    private static final String HOT_START_AD_POSITION = "SCREEN";
    private static final String HOT_START_SOURCE = "hot";

    /**
     * Volatile so double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile ApplicationLifeManager sInstance;

    private final List<OnApplicationLifeCallback> mCallbacks = new ArrayList<>();
    /**
     * Number of Activities between onStart and onStop; 0 means the app is in the background.
     */
    private int mStartedCount = 0;

    public static ApplicationLifeManager getInstance() {
        if (sInstance == null) {
            synchronized (ApplicationLifeManager.class) {
                if (sInstance == null) {
                    sInstance = new ApplicationLifeManager();
                }
            }
        }
        return sInstance;
    }

    public void addOnApplicationLifeCallback(OnApplicationLifeCallback callback) {
        synchronized (mCallbacks) {
            if (callback != null && !mCallbacks.contains(callback)) {
                mCallbacks.add(callback);
            }
        }
    }

    public void removeOnApplicationLifeCallback(OnApplicationLifeCallback callback) {
        synchronized (mCallbacks) {
            mCallbacks.remove(callback);
        }
    }

    private List<OnApplicationLifeCallback> copyCallbacks() {
        synchronized (mCallbacks) {
            // Callbacks iterate over a copy, so they can add or remove themselves without breaking
            // the loop.
            return new ArrayList<>(mCallbacks);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity instanceof ActivityBookShelf) {
            isBookShelfCreated = true;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStartedCount++;
        // The switch to foreground happens only on the 0 to 1 transition and only when the flag
        // says background, so repeated starts do not notify twice.
        if (mStartedCount == 1 && !APP.sIsFontground) {
            APP.sIsFontground = true;
            long backgroundTime = APP.backgroundTime;
            for (OnApplicationLifeCallback callback : copyCallbacks()) {
                callback.onApplicationForground();
            }
            // 热启动：从后台回来，且不是启动页或广告页自身
            if (backgroundTime > 0 && isBookShelfCreated && !(activity instanceof WelcomeActivity)
                    && !(activity instanceof ShowAdActivity) && !APP.isHotLaunchFromPay && !APP.isWeixinOpen) {
                ShowAdActivity.launch(activity, HOT_START_AD_POSITION, HOT_START_SOURCE,
                        System.currentTimeMillis() - backgroundTime);
            }
            // The pay and WeChat flags suppress only one hot start and are cleared after every
            // foreground transition.
            APP.isHotLaunchFromPay = false;
            APP.isWeixinOpen = false;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentResumeActivityClassName = activity.getClass().getName();
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Clamped at 0 so an unmatched stop cannot make the count negative.
        if (mStartedCount > 0) {
            mStartedCount--;
        }
        if (mStartedCount == 0 && APP.sIsFontground) {
            APP.sIsFontground = false;
            APP.backgroundTime = System.currentTimeMillis();
            for (OnApplicationLifeCallback callback : copyCallbacks()) {
                callback.onApplicationBackgroud();
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The current Activity is cleared only if it is the one being destroyed, so a newer
        // Activity already set as current is kept.
        if (activity == APP.getCurrActivity()) {
            APP.setCurrActivity(null);
        }
    }
}
