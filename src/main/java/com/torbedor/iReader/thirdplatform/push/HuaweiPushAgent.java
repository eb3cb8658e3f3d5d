package com.torbedor.iReader.thirdplatform.push;

import android.content.Context;
import android.os.Build;

/**
 * Huawei (HMS) channel. HMS hands the token to SubHmsMessageService.onNewToken, which makes a
 * HuaweiPushAgent with it current; an agent made without a token waits for it, and on a device
 * that is not a Huawei one it hands over to Umeng.
 */
public class HuaweiPushAgent extends TokenPushAgent {

    public HuaweiPushAgent() {
        super();
    }

    public HuaweiPushAgent(String token) {
        super(token);
    }

    @Override
    public PushAgent2 createNextAgent() {
        return new UmPushAgent();
    }

    @Override
    public void onApplicationCreate(Context context) {
        if (registered) {
            return;
        }
        String brand = (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase();
        if (!brand.contains("huawei") && !brand.contains("honor")) {
            changePushAgent();
        }
    }

    @Override
    public String getAppKey() {
        return PushConfig.getConfigValue("com.huawei.hms.client.appid");
    }

    @Override
    public String getPushName() {
        return "huawei";
    }

    @Override
    public int getPushPF() {
        return 11;
    }
}
