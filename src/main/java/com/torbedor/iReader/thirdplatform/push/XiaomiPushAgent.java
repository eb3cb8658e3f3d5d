/*
 * On devices whose manufacturer or brand contains "xiaomi" or "redmi", waits for
 * SubMIMessageReceiver to report the registration result. Code 0 passes the regId to
 * onTokenReceived. Any other code, or any other device, calls changePushAgent, with
 * createNextAgent supplying a UmPushAgent as the next channel. The channel reports "xiaomi" and
 * platform number 13.
 */
package com.torbedor.iReader.thirdplatform.push;

import android.content.Context;
import android.os.Build;

import com.torbedor.iReader.thirdplatform.push.service.SubMIMessageReceiver;

/**
 * Xiaomi channel. The MiPush SDK reports its registration to SubMIMessageReceiver; a failed
 * registration, or a device that is not a Xiaomi one, hands over to Umeng.
 */
public class XiaomiPushAgent extends TokenPushAgent {

    @Override
    public PushAgent2 createNextAgent() {
        return new UmPushAgent();
    }

    @Override
    public void onApplicationCreate(final Context context) {
        if (registered) {
            return;
        }
        // Both fields are joined and lower-cased, so a match in either is enough; for example
        // manufacturer "Xiaomi" with brand "Redmi" gives "xiaomi redmi", which passes.
        String brand = (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase();
        if (!brand.contains("xiaomi") && !brand.contains("redmi")) {
            changePushAgent();
            return;
        }
        SubMIMessageReceiver.setOnRegisterListener(new SubMIMessageReceiver.RegisterListener() {
            @Override
            public void onResult(long code, String regId) {
                if (code == 0) {
                    onTokenReceived(context, regId);
                } else {
                    changePushAgent();
                }
            }
        });
    }

    @Override
    public String getAppKey() {
        return PushConfig.getConfigValue("XIAOMI_APPKEY");
    }

    @Override
    public String getPushName() {
        return "xiaomi";
    }

    @Override
    public int getPushPF() {
        return 13;
    }
}
