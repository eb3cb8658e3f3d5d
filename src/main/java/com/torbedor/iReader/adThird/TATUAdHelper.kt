/*
 * Sets up the Taku ATSDK at most once. init routes doInit to a task runner, and init2BS calls it
 * on the caller's thread. doInit checks the shared initialize flag and then AdUtil.canInitAdSdk.
 * It turns off network logging, denies upload of IP info, installs a Beizi custom controller, then
 * starts ATSDK and reports success.
 */
package com.torbedor.iReader.adThird

import com.anythink.core.api.ATSDK
import com.dj.cihuai.beizi.BeiziInitManager
import com.torbedor.iReader.app.APP
import com.torbedor.iReader.module.idriver.ad.AdUtil
import com.torbedor.iReader.plugin.PluginRely
import com.torbedor.iReader.threadpool.AdTaskRunner
import com.torbedor.iReader.tools.LOG
import com.torbedor.iReader.tools.Util

object TATUAdHelper {

    private const val APP_ID = "YOUR_TAKU_APP_ID";

    private const val APP_KEY = "YOUR_TAKU_APP_KEY";

    @Volatile
    private var initialize = false;

    private const val TAG = "ad_sdk_init->Taku"

    private fun doInit() {
        // In debug builds the thread and the flag are logged before the early return, so repeated
        // calls also appear in the log.
        if (PluginRely.isDebuggable()) {
            LOG.I(
                TAG,
                "sdk_init_thread_info:${Util.getCurrentThreadInfo()},是否已经初始化:$initialize"
            )
        }

        if (initialize)
            return;

        if (!AdUtil.canInitAdSdk("TAKU")) {
            LOG.E(TAG, "canInitAdSdk: false")
            AdSdkBase.reportInitFail("0", getAdPlatformString())
            return;
        }

        // The flag is set before the SDK calls, so repeat calls return early even if a later step
        // throws. Success is reported without waiting on any SDK result.
        initialize = true

        LOG.E(TAG, "init")
        //取消debug模式
        ATSDK.setNetworkLogDebug(false)
        //拒绝上传对应的个人数据IP地址
        ATSDK.deniedUploadDeviceInfo("ip_v4", "ip_v6")
        //设置信息接口
        BeiziInitManager.getInstance().setCustomController(TaKuCustomController())
        //初始化init
        ATSDK.init(APP.getAppBaseContext(), appId, APP_KEY)
        ATSDK.start()

        AdSdkBase.reportInitSuc(getAdPlatformString())

    }

    /**
     * Looked up through AdUtil.getSDKAppId with the TAKU key and APP_ID as the second argument;
     * APP_KEY is passed unchanged.
     */
    private val appId: String
        get() {
            return AdUtil.getSDKAppId(getAdPlatformString(), APP_ID)
        }

    fun init() {
        if (!AdSdkInitManager.getInstance().isPlatformSupported(getAdPlatformString())){
            return
        }
        if (initialize)
            return;

        // 按平台配置选择执行初始化的方式
        if (AdSdkInitManager.getInstance().isConcurrentPlatform(getAdPlatformString())){
            AdTaskRunner.runConcurrentTask {
                doInit()
            }
        }else{
            AdTaskRunner.runTask {
                doInit()
            }
        }

    }

    fun init2BS() {
        if (initialize)
            return;
        doInit()
    }

    fun getAdPlatformString(): String {
        return "TAKU"
    }

}
