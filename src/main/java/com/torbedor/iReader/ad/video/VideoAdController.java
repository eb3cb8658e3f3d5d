/*
 * Forwards reader mid-ad pause and stop to VideoAdHelper, which sends pause_mid_ad and
 * stop_mid_draw_ad.
 */
package com.torbedor.iReader.ad.video;

/**
 * 阅读页中插广告的控制：弹窗盖住阅读页时暂停并停止中插广告
 */
public class VideoAdController {

    private VideoAdController() {
    }

    public static void pauseMidAd() {
        VideoAdHelper.pauseMidAd();
    }

    public static void stopMidAd() {
        VideoAdHelper.stopMidDrawAd();
    }
}
