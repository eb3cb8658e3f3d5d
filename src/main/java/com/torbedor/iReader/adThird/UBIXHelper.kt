/*
 * Starts the UBIX ad SDK through UMNAdManager. init sends doInit to a task runner when the
 * platform is supported, and init2BS calls it directly. doInit builds a UMNAdConfig with the app
 * id and UBIXPrivacyConfig, then calls init and start. The start callback reports success or
 * failure and can clear the shared isInit flag.
 */
package com.torbedor.iReader.adThird

import android.content.Context
import com.zaltelio.core.api.UMNAdConfig
import com.zaltelio.core.api.UMNAdManager
import com.zaltelio.core.api.UMNInitCallBack
import com.torbedor.iReader.module.idriver.ad.AdUtil
import com.torbedor.iReader.threadpool.AdTaskRunner
import com.torbedor.iReader.tools.LOG

object UBIXHelper {
    private const val TAG = "ad_UBIXHelper"

    @Volatile
    private var isInit = false
    fun doInit(context: Context?) {
        if (isInit) {
            return
        }

        if (!AdUtil.canInitAdSdk("UBIX")) {
            AdSdkBase.reportInitFail("0", getAdPlatformString())
            return
        }

        // Set before the SDK starts so that further calls stop early; onFail clears it again so a
        // later call can retry.
        isInit = true

        UMNAdManager.setLocalStrategyAssetPath("localStrategy")

        val builder = UMNAdConfig.Builder()
        builder.setAppId(appId)
        builder.setConfigUserInfo(null)
        builder.setDebug(true)
        builder.setPrivacyConfig(UBIXPrivacyConfig())
        val umnAdConfig = builder.build()
        val instance = UMNAdManager.getInstance()
        instance.init(context, umnAdConfig)
        instance.start(object : UMNInitCallBack {
            override fun onFail(i: Int, s: String?) {
                // The flag is reset on failure. The SDK's integer code is reported as a string,
                // unlike the fixed "0" used when canInitAdSdk refuses.
                isInit = false
                LOG.I(TAG, "UBIXHelper 初始化失败")
                AdSdkBase.reportInitFail(i.toString(), getAdPlatformString())
            }

            override fun onSucc() {
                LOG.I(TAG, "UBIXHelper 初始化成功")
                AdSdkBase.reportInitSuc(getAdPlatformString())
            }
        })
    }

    val appId: String
        get() {
            return AdUtil.getSDKAppId("UBIX", "YOUR_UBIX_APP_ID")
        }

    /**
     * Returns quietly for an unsupported platform or after an init has already begun; nothing is
     * reported in either case.
     */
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

    fun init2BS(context: Context?) {
        if (isInit) {
            return
        }
        doInit(context)
    }

    fun getAdPlatformString(): String {
        return "UBIX"
    }


}
