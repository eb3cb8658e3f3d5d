/*
 * Receives the result of the SDK's initialisation, logs it, and reports success or failure under
 * the "SHENGYING" source; on failure the numeric code is sent as a string.
 */
package com.torbedor.iReader.adThird;

import com.octopus.ad.OctopusInitCallback;
import com.torbedor.iReader.tools.LOG;

/**
 * 圣盈 SDK 初始化结果：成功、失败都上报。
 */
public class ShengYingInitCallback implements OctopusInitCallback {

    private static final String TAG = "ad_ShengYingAdHelper";

    @Override
    public void onSuccess() {
        LOG.I(TAG, "圣盈初始化回调成功");
        AdSdkBase.reportInitSuc("SHENGYING");
    }

    @Override
    public void onFailed(int code, String msg) {
        LOG.I(TAG, "圣盈初始化失败 code:" + code + " msg:" + msg);
        AdSdkBase.reportInitFail(String.valueOf(code), "SHENGYING");
    }
}
