/*
 * Fills the two-button VIP-expired dialog after the ad-wall check replies. A positive wall reply
 * offers browsing for the wall's reward minutes; otherwise a video option is offered when a video
 * ad can show, or membership alone when it cannot. Views come from SimpleAdWallReplyCallback, and
 * a positive reply is stored on the manager, where the right button's click handler looks for it.
 */
package com.torbedor.iReader.read.ui.manager;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.tools.Util;

class AdWallTextRunnable implements Runnable {
    final SimpleAdWallReplyCallback callback;
    final Bundle bundle;

    AdWallTextRunnable(SimpleAdWallReplyCallback callback, Bundle bundle) {
        this.callback = callback;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        boolean isAdWallShow = bundle != null && bundle.getBoolean("COMMAND_AD_WALL_IS_SHOW", false);
        if (isAdWallShow) {
            // Storing the reply makes a right-button click start the ad wall instead of a reward
            // video.
            callback.manager.adWallBundle = bundle;
            callback.btnLeft.setVisibility(View.VISIBLE);
            callback.btnRight.setVisibility(View.VISIBLE);
            callback.btnRight.setText("浏览资讯");
            callback.contentTv.setText("开会员无限听\n浏览资讯加" + AdUtil.getAdWallRewardCount(bundle) + "分钟");
            ADEvent.adEvent2AdWallEntrance("VIDEOUNLOCKTIME_GGQ");
            callback.btnRight.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));
            callback.btnLeft.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x0D333333));
        } else {
            String videoRewardMinutes;
            if (ReadDialogManager.canShowVideoAd(callback.manager.videoPosition, callback.manager.videoTacticPos) && callback.adBundle != null) {
                callback.btnRight.setVisibility(View.VISIBLE);
                callback.btnRight.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));

                callback.btnLeft.setVisibility(View.VISIBLE);
                callback.btnLeft.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x0D333333));
                // Zero margins restore the normal two-button row; the single-button case below
                // widens the left button with 30dp margins.
                callback.manager.setViewMargins(callback.btnLeft, 0, 0);

                // The video reward minutes come from the TTS video config, which is 0 when the key
                // is missing.
                videoRewardMinutes = ("开会员无限听" + "\n" + "看视频加" + callback.adBundle.getInt("param_tts_video_single_convert_duration") + "分钟");
                ADEvent.adEvent2VideoEntrance(callback.manager.videoTacticPos);
            } else {
                // With no video, only the membership button stays, and it gets the primary colour.
                callback.btnRight.setVisibility(View.GONE);
                callback.btnLeft.setVisibility(View.VISIBLE);
                callback.manager.setViewMargins(callback.btnLeft, Util.dipToPixel2(30), Util.dipToPixel2(30));
                videoRewardMinutes = ("开会员无限听");
                callback.btnLeft.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));
            }
            callback.contentTv.setText(videoRewardMinutes);
        }
    }
}
