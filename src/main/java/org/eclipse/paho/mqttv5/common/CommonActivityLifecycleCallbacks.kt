/*
 * Implements every Application.ActivityLifecycleCallbacks method as an empty body. A subclass
 * registered on the Application overrides only the events it needs, and the rest do nothing.
 */
package org.eclipse.paho.mqttv5.common

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * 空实现的页面生命周期回调，子类只覆写关心的方法
 */
open class CommonActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
