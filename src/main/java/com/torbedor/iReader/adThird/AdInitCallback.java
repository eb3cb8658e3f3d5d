/*
 * Reports the SDK init outcome per platform; failures carry a string code and message.
 */
package com.torbedor.iReader.adThird;

/**
 * 广告SDK初始化结果
 */
public interface AdInitCallback {

    void onInitSuccess(String platform);

    void onInitFailed(String platform, String code, String message);
}
