package com.torbedor.iReader.thirdplatform.push;

import android.content.Context;
import android.os.Build;

/**
 * Picks the vendor channel of this device once the OPPO channel is out: Honor, Huawei, Xiaomi,
 * otherwise Umeng. It never registers itself; it hands over as soon as it is created.
 */
public class NextPushAgent extends PushAgent2 {

    @Override
    public PushAgent2 createNextAgent() {
        String brand = (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase();
        if (brand.contains("honor")) {
            return new HonorPushAgent();
        }
        if (brand.contains("huawei")) {
            return new HuaweiPushAgent();
        }
        if (brand.contains("xiaomi") || brand.contains("redmi")) {
            return new XiaomiPushAgent();
        }
        return new UmPushAgent();
    }

    @Override
    public void onApplicationCreate(Context context) {
        changePushAgent();
    }

    @Override
    public String getAppKey() {
        return "";
    }

    @Override
    public String getPushName() {
        return "next";
    }

    @Override
    public int getPushPF() {
        return 0;
    }

    @Override
    public void startPush(Context context) {
    }

    @Override
    public void stopPush(Context context) {
    }

    @Override
    public void setCid(Context context, String cid) {
    }
}
