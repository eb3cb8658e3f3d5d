/*
 * Records whether the app is debuggable: isDebug stays false until initDebug tests FLAG_DEBUGGABLE
 * in the application's flags.
 */
package org.eclipse.paho.mqttv5.common

import android.app.Application
import android.content.pm.ApplicationInfo

/**
 * 应用信息工具：记录应用是否为可调试包
 */
object AppUtil {

    @Volatile
    var isDebug: Boolean = false
        private set

    @JvmStatic
    fun initDebug(application: Application) {
        isDebug = (application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }
}
