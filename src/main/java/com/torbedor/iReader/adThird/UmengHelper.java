/*
 * Sets up Umeng analytics and push in a fixed order: preInit with the app key once privacy is
 * agreed, then UMConfigure.init with the key and message secret from PushConfig, then PushAgent
 * registration. init and registerPush are synchronized on the class, and two volatile flags keep
 * preInit and init from repeating once they have run.
 */
package com.torbedor.iReader.adThird;

import android.content.Context;

import com.vellelor.iReader.ui.activity.PrivacyDialogs;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.message.api.UPushRegisterCallback;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.thirdplatform.push.PushConfig;
import com.torbedor.iReader.thirdplatform.push.PushMessageHandlerFactory;
import com.torbedor.iReader.tools.LOG;

public class UmengHelper {
    public static final String TAG = "umeng_helper";
    private static volatile boolean initialized = false;
    private static volatile boolean preInitialized = false;

    public static synchronized void init(Context context){
        // The call is blocked only when the network warning has not been shown and privacy has not
        // been agreed. Either one alone lets init proceed.
        if (!PrivacyDialogs.isNetWarnShown() && !PrivacyDialogs.isUserAgreedPrivacy()) {
            LOG.E(TAG, "用户未授权获取网络权限,不可初始化，UMConfigure.init");
            return;
        }
        if (!initialized){
            String key = PushConfig.getConfigValue("UMENG_APPKEY");
            String secret = PushConfig.getConfigValue("UMENG_MESSAGE_SECRET");
            UMConfigure.setLogEnabled(false);
            // If the network warning was shown but privacy was not agreed, preInit returns early
            // while UMConfigure.init still runs.
            preInit(context);
            UMConfigure.init(context, key, Device.CUSTOMER_ID, UMConfigure.DEVICE_TYPE_PHONE, secret);
            initialized = true;
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Requires the privacy agreement itself; the network-warning flag is not enough here.
     * preInitialized stops repeated UMConfigure.preInit calls.
     */
    public static void preInit(Context context){
        if (!PrivacyDialogs.isUserAgreedPrivacy()) {
            if (PluginRely.isDebuggable()){
                LOG.I(TAG, "用户针对《隐私政策》《用户协议》弹窗，不同意，不UMConfigure.preInit");
            }
            return;
        }
        if (!preInitialized){
            String key = PushConfig.getConfigValue("UMENG_APPKEY");
            UMConfigure.preInit(context, key, Device.CUSTOMER_ID);
            preInitialized = true;
        }
    }

    // 初始化友盟并注册友盟推送
    public static synchronized void registerPush(Context context) {
        // If init returns early for lack of consent, the PushAgent setup below still runs.
        init(context);
        PushAgent pushAgent = PushAgent.getInstance(context);
        pushAgent.setPackageListenerEnable(false);
        pushAgent.setResourcePackageName("com.vellelor.iReaderFree");
        pushAgent.setMessageHandler(PushMessageHandlerFactory.getMessageHandler());
        // 获取设备的DeviceToken
        try {
            // Anything thrown by register is caught and ignored. Both callbacks are empty, so the
            // device token is not used here.
            pushAgent.register(new UPushRegisterCallback() {
                @Override
                public void onSuccess(String deviceToken) {

                }

                @Override
                public void onFailure(String s, String s1) {

                }
            });
        } catch (Throwable e) {
        }
    }
}
