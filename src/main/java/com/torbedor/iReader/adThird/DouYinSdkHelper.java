/*
 * Initializes the DouYin open SDK once, using the app id that ThirdAuthHelper returns for
 * "tiktok", and keeps whether DouYinOpenApiFactory.init reported success.
 */
package com.torbedor.iReader.adThird;

import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.thirdAuthor.ThirdAuthHelper;

/**
 * 初始化抖音SDK,并维护初始化状态
 */
public class DouYinSdkHelper {

    private static boolean initialized = false;

    public static void init() {
        // Only a successful earlier init stops this; a failed one leaves initialized false, so the
        // next call tries again.
        if (initialized) return;

        DouYinOpenConfig config = new DouYinOpenConfig(ThirdAuthHelper.getAppId(IreaderApplication.getInstance(), "tiktok"));
        initialized = DouYinOpenApiFactory.init(config);
    }

    /**
     * 抖音SDK是否初始化成功
     *
     * @return true, 已成功初始化
     */
    public static boolean isInitialized() {
        return initialized;
    }
}
