/*
 * Starts the Octopus ad SDK at most once for the SHENGYING platform. init queues doInit on a task
 * runner, while init2BS calls it directly. Both paths share the isInit flag, and doInit reports
 * failure with code "0" when AdUtil.canInitAdSdk refuses.
 */
package com.torbedor.iReader.adThird

import android.content.Context
import com.octopus.ad.Octopus
import com.torbedor.iReader.module.idriver.ad.AdUtil
import com.torbedor.iReader.threadpool.AdTaskRunner
import com.torbedor.iReader.tools.LOG

object ShengYingAdHelper : AdSdkBase() {
    private const val TAG = "ad_ShengYingAdHelper"

    @Volatile
    private var isInit = false
    fun doInit(context: Context?) {
        if (isInit) {
            return
        }

        if (!AdUtil.canInitAdSdk("SHENGYING")) {
            reportInitFail("0", getAdPlatformString())
            return
        }

        Octopus.init(context, appId, ShengYingInitCallback())

        // The flag is set only after Octopus.init has been called, so a refused attempt leaves
        // later calls free to try again.
        isInit = true

        LOG.I(TAG, "圣盈初始化成功")
    }

    val appId: String
        get() {
            return AdUtil.getSDKAppId("SHENGYING", "YOUR_SHENGYING_APP_ID")
        }

    fun init(context: Context?) {
        if (!AdSdkInitManager.getInstance().isPlatformSupported(getAdPlatformString())){
            return
        }
        if (isInit) {
            return
        }
        // 按平台配置选择执行初始化的方式
        if (AdSdkInitManager.getInstance().isConcurrentPlatform(getAdPlatformString())){
            AdTaskRunner.runConcurrentTask {
                doInit(context)
            }
        }else{
            AdTaskRunner.runTask {
                doInit(context)
            }
        }
    }

    /**
     * Runs doInit on the caller's thread and skips the platform-support check that init performs.
     */
    fun init2BS(context: Context?) {
        if (isInit) {
            return
        }
        doInit(context)
    }

    fun getAdPlatformString(): String {
        return "SHENGYING"
    }


}
