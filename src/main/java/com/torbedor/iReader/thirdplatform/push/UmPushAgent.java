/*
 * Initialises the Umeng SDK, configures its PushAgent and registers for a device token. Success
 * passes the token to onTokenReceived; failure logs the error code and description and calls
 * changePushAgent. The channel reports "umeng" as its platform name and 14 as its platform number,
 * and reads its app key from PushConfig. It has no createNextAgent override.
 */
package com.torbedor.iReader.thirdplatform.push;

import android.content.Context;

import com.umeng.message.PushAgent;
import com.umeng.message.api.UPushRegisterCallback;
import com.torbedor.iReader.adThird.UmengHelper;
import com.torbedor.iReader.tools.LOG;

/**
 * Umeng channel, the last one: it works on every device where the Umeng service runs. A failed
 * registration leaves the app without push.
 */
public class UmPushAgent extends TokenPushAgent {

    private static final String TAG = "push_UmPushAgent";
    private boolean registering;

    @Override
    public void onApplicationCreate(final Context context) {
        // The registering flag stops a second call from starting another registration while the
        // first callback is outstanding; both callbacks clear it.
        if (registered || registering) {
            return;
        }
        registering = true;
        UmengHelper.init(context);
        PushAgent pushAgent = PushAgent.getInstance(context);
        pushAgent.setPackageListenerEnable(false);
        pushAgent.setResourcePackageName(context.getPackageName());
        pushAgent.setMessageHandler(PushMessageHandlerFactory.getMessageHandler());
        pushAgent.register(new UPushRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // The flag is cleared before the token is handled, so a nested call during
                // onTokenReceived is not blocked by it.
                registering = false;
                onTokenReceived(context, deviceToken);
            }

            @Override
            public void onFailure(String errCode, String errDesc) {
                registering = false;
                LOG.E(TAG, "umeng register failed: " + errCode + " " + errDesc);
                changePushAgent();
            }
        });
    }

    @Override
    public String getAppKey() {
        return PushConfig.getConfigValue("UMENG_APPKEY");
    }

    @Override
    public String getPushName() {
        return "umeng";
    }

    @Override
    public int getPushPF() {
        return 14;
    }
}
