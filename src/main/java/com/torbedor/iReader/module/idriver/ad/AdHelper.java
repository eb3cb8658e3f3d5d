/*
 * Holds one volatile flag, true by default, that the host sets to allow or block the book-open ad.
 */
package com.torbedor.iReader.module.idriver.ad;

/**
 * 宿主传给广告模块的状态
 */
public class AdHelper {

    /**
     * 打开书时是否展示开书广告，由广告模块读取
     */
    private static volatile boolean sShowPageOpenAd = true;

    private AdHelper() {
    }

    public static void setShowPageOpenAd(boolean show) {
        sShowPageOpenAd = show;
    }
}
