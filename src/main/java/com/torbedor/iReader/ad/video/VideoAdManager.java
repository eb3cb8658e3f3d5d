/*
 * Forwards listen-unlock config reads and reward-video availability checks to VideoAdHelper,
 * adding no logic of its own.
 */
package com.torbedor.iReader.ad.video;

import android.os.Bundle;

/**
 * 听书相关的激励视频配置
 */
public class VideoAdManager {

    private VideoAdManager() {
    }

    /**
     * 听书解锁（看视频加时长）的配置，广告模块不在时为null
     */
    public static Bundle getListenUnlockConfig() {
        return VideoAdHelper.getAdConfigBundle();
    }

    public static boolean isAvailable(String source, String position, int feeUnit) {
        // Returns false also when there is no ad module.
        return VideoAdHelper.canShowRewardVideo(source, position, feeUnit);
    }
}
