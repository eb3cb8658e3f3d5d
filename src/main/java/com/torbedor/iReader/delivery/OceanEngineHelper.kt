/*
 * Sets up the BDConvert conversion SDK once per process and sends its launch (activation) event.
 * Both steps depend on whether the user has accepted the privacy agreement. init configures and
 * starts the SDK. sendLaunchEvent posts a LaunchEventTask to the UI thread through the application
 * object.
 */
package com.torbedor.iReader.delivery

import android.app.Activity
import com.bytedance.ads.convert.BDConvert
import com.bytedance.ads.convert.config.BDConvertConfig
import com.vellelor.iReader.ui.activity.PrivacyDialogs
import com.torbedor.iReader.app.IreaderApplication
import com.torbedor.iReader.tools.LOG

class OceanEngineHelper {

    companion object {

        const val TAG = "OceanEngineHelper"

        /**
         * Set only after BDConvert.init returns, so an exception during setup leaves it false and
         * a later init call tries again; volatile makes the write visible across threads.
         */
        @Volatile
        private var isInitialized = false

        fun init() {
            try {
                if (isInitialized) {
                    LOG.E("OceanEngineHelper", "init : already initialized")
                    return
                }
                LOG.E("OceanEngineHelper", "init : start")
                val isAgree = PrivacyDialogs.isUserAgreedPrivacy()
                LOG.E("OceanEngineHelper", "隐私协议状态：, isAgree：$isAgree")
                val config = BDConvertConfig()
                // Automatic launch reporting takes the consent value as it stands at this call.
                config.isAutoSendLaunchEvent = isAgree
                config.setEnableLog(false)
                config.isEnableIPFetch = false
                BDConvert.init(IreaderApplication.getInstance(), config)
                isInitialized = true
                LOG.E("OceanEngineHelper", "init : end")
            } catch (e: Throwable) {
                LOG.e(e)
            }
        }

        /**
         * 激活事件
         */
        fun sendLaunchEvent(activity: Activity?) {
            // Consent is checked again on every call, so the event is dropped until the user has
            // agreed.
            if (!PrivacyDialogs.isUserAgreedPrivacy()){
                LOG.E(TAG, "sendLaunchEvent -  未同意隐私协议 ,  return")
                return
            }
            if (activity == null) {
                LOG.E(TAG, "sendLaunchEvent - activity为空 ,  return")
                return
            }
            try {
                // Posting through the application's runOnUiThread lets callers be on any thread;
                // failures are logged rather than thrown.
                IreaderApplication.getInstance().runOnUiThread(LaunchEventTask(activity))
            } catch (e: Throwable) {
                LOG.e(e)
            }
        }
    }
}
