/*
 * Decides which unlock options the duration-exhausted dialog offers once the ad-wall check
 * replies, picking one of five layouts: ad-wall-3 replacement, ad wall plus video, ad wall only,
 * video only, or membership only. It reads the reply bundle and the manager's ad-wall config
 * fields, and writes texts, visibilities and button backgrounds into the views held by
 * AdWallReplyCallback. It records the reward type on the manager, where showRewardVideo requests
 * and the stored ad-wall bundle pick it up. Each layout logs window-content events for its visible
 * buttons, and a pop-window event is logged last.
 */
package com.torbedor.iReader.read.ui.manager;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.EventBuild;
import com.torbedor.iReader.tools.Util;

class AdWallStateRunnable implements Runnable {
    final AdWallReplyCallback callback;
    final Bundle bundle;

    AdWallStateRunnable(AdWallReplyCallback callback, Bundle bundle) {
        this.callback = callback;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        // A null reply counts as no ad wall and entrance type 0.
        boolean isAdWallShow = bundle != null && bundle.getBoolean("COMMAND_AD_WALL_IS_SHOW", false);
        int type = bundle != null ? bundle.getInt("param_entrance_type", 0) : 0;
        // Only a positive reply is stored on the manager; a negative one leaves any bundle stored
        // earlier in place, and the click handler and the final putInt below read that field.
        if (isAdWallShow) {
            callback.manager.adWallBundle = bundle;
        }
        // Video is considered only when the wall is not shown or the entrance type is 2. For
        // example, isAdWallShow true with type 0 gives showAdWall true, so videoShow stays false;
        // with type 2, showAdWall is false here and videoShow is checked.
        boolean showAdWall = isAdWallShow && type != 2;
        boolean videoShow = false;
        if (!showAdWall) {
            videoShow = true;
        }
        if (videoShow) {
            // adBundle is the TTS video config passed to the callback; without it the video option
            // is dropped, because its reward minutes are read from it.
            videoShow = ReadDialogManager.canShowVideoAd(callback.manager.videoPosition, callback.manager.videoTacticPos) && callback.adBundle != null;
        }
        // Fallback mode means ad-wall-3 replacement with title type 2; it forces the ad-wall
        // layouts even when the reply said no wall, and the wall button's click then opens ad wall
        // 3.
        callback.manager.isAdWallFallback = callback.manager.isReplaceAdWall && callback.manager.adWallTitleType == 2;
        // Recomputed without the entrance-type check, so type 2 only affects whether video is
        // checked above. With type 2 and a positive reply, both wall and video can be shown.
        showAdWall = isAdWallShow || callback.manager.isAdWallFallback;

        // Replacement with title type 1 shows only the watch-ad and membership buttons; because
        // isAdWallFallback is false in this case, the watch-ad click opens ad wall 3 instead of a
        // reward video.
        if (callback.manager.isReplaceAdWall && callback.manager.adWallTitleType == 1) {
            callback.titleTv.setText("今日免费时长已用完，看一段广告");
            callback.contentTv.setText(ReadDialogManager.buildHighlightedText("免费解锁", callback.manager.adWallMinutes + "分钟"));
            callback.tipTv.setVisibility(View.GONE);
            callback.btnWatchAdWall.setVisibility(View.GONE);

            if (callback.manager.adWallTitleType == 1) {
                callback.btnWatchAd.setText(callback.manager.adWallButtonText);
            } else if (callback.manager.adWallTitleType == 2) {
                callback.btnWatchAd.setText(callback.manager.adWallTitleText);
            }

            callback.btnBuyVip.setText("开会员解锁无限时长");
            callback.btnWatchAd.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));
            callback.btnBuyVip.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x0D333333));

            // Reward type 2 is used by every layout except wall plus video, which sets 1; the
            // value is copied into adWallBundle below and sent with each showRewardVideo request.
            callback.manager.adWallRewardType = 2;
            EventBuild build = EventBuild.createEventBuild();
            build.set_scene("听书时长解锁");
            build.set_entrance("AD_FLOW_WALL");
            ADEvent.adEvent2AdWall3Entrance(build);

            // Logged after the texts are set, because the events carry the labels the buttons now
            // show.
            ReadDialogManager.trackWindowEvent("get_window_content", callback.manager.currentDialogName, callback.btnWatchAd.getText().toString());
            ReadDialogManager.trackWindowEvent("get_window_content", callback.manager.currentDialogName, callback.btnBuyVip.getText().toString());

        } else if (showAdWall && videoShow) {
            // Wall minutes come from the reply, but in fallback mode the reply may contain no
            // wall, so the configured ad-wall-3 minutes replace them.
            int rewardMinutes = AdUtil.getAdWallRewardCount(bundle);
            if (callback.manager.isAdWallFallback) {
                rewardMinutes = callback.manager.adWallMinutes;
            }
            // Bundle.getInt yields 0 when the key is absent.
            int videoRewardMinutes = callback.adBundle.getInt("param_tts_video_single_convert_duration");
            // The headline shows the larger reward while each button shows its own. For example, a
            // wall reward of 30 and a video reward of 20 give 30 in the content text.
            int adrewardMinutes = Math.max(rewardMinutes, videoRewardMinutes);
            callback.titleTv.setText("今日免费时长已用完，看一段广告");
            callback.contentTv.setText(ReadDialogManager.buildHighlightedText("免费解锁", adrewardMinutes + "分钟"));
            // The tip line is shown only in this layout, where two ad options sit side by side.
            callback.tipTv.setVisibility(View.VISIBLE);
            callback.btnWatchAdWall.setText("看资讯解锁" + rewardMinutes + "分钟");
            callback.btnWatchAd.setText("看视频解锁" + videoRewardMinutes + "分钟");

            callback.btnBuyVip.setText("开会员解锁无限时长");
            // The wall button gets the full accent colour and the video button a translucent one,
            // which marks the wall as the main choice.
            callback.btnWatchAdWall.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));
            callback.btnWatchAd.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x40FFD76E));
            callback.btnBuyVip.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x0D333333));

            callback.manager.adWallRewardType = 1;
            EventBuild build = EventBuild.createEventBuild();
            build.set_entrance("VIDEOUNLOCKTIME_GGQ");
            build.set_style1(String.valueOf(1));
            ADEvent.adEvent2AdWallEntrance(build);

            EventBuild eventBuild = EventBuild.createEventBuild();
            eventBuild.set_entrance(callback.manager.videoTacticPos);
            eventBuild.set_style1(String.valueOf(1));
            ADEvent.adEvent2VideoEntrance(eventBuild);

            ReadDialogManager.trackWindowEvent("get_window_content", callback.manager.currentDialogName, callback.btnWatchAdWall.getText().toString());
            ReadDialogManager.trackWindowEvent("get_window_content", callback.manager.currentDialogName, callback.btnWatchAd.getText().toString());
            ReadDialogManager.trackWindowEvent("get_window_content", callback.manager.currentDialogName, callback.btnBuyVip.getText().toString());
        } else if (showAdWall) {
            int rewardMinutes = AdUtil.getAdWallRewardCount(bundle);
            if (callback.manager.isAdWallFallback) {
                rewardMinutes = callback.manager.adWallMinutes;
            }
            callback.titleTv.setText("今日免费时长已用完，看一段广告");
            callback.contentTv.setText(ReadDialogManager.buildHighlightedText("免费解锁", rewardMinutes + "分钟"));
            callback.tipTv.setVisibility(View.GONE);
            callback.btnWatchAdWall.setText("看广告加时长");
            callback.btnWatchAd.setVisibility(View.GONE);
            callback.btnBuyVip.setText("开会员解锁无限时长");
            callback.btnWatchAdWall.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));
            callback.btnBuyVip.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x0D333333));

            callback.manager.adWallRewardType = 2;
            EventBuild build = EventBuild.createEventBuild();
            build.set_entrance("VIDEOUNLOCKTIME_GGQ");
            build.set_style1(String.valueOf(2));
            ADEvent.adEvent2AdWallEntrance(build);

            ReadDialogManager.trackWindowEvent("get_window_content", callback.manager.currentDialogName, callback.btnWatchAdWall.getText().toString());
            ReadDialogManager.trackWindowEvent("get_window_content", callback.manager.currentDialogName, callback.btnBuyVip.getText().toString());
        } else if (videoShow) {
            int videoRewardMinutes = callback.adBundle.getInt("param_tts_video_single_convert_duration");
            callback.titleTv.setText("今日免费时长已用完，看一段广告");
            callback.contentTv.setText(ReadDialogManager.buildHighlightedText("免费解锁", videoRewardMinutes + "分钟"));
            callback.tipTv.setVisibility(View.GONE);
            callback.btnWatchAdWall.setVisibility(View.GONE);
            callback.btnWatchAd.setText("看广告加时长");

            callback.btnBuyVip.setText("开会员解锁无限时长");
            callback.btnWatchAd.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));
            callback.btnBuyVip.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x0D333333));

            callback.manager.adWallRewardType = 2;
            EventBuild build = EventBuild.createEventBuild();
            build.set_entrance(callback.manager.videoTacticPos);
            build.set_style1(String.valueOf(2));
            ADEvent.adEvent2VideoEntrance(build);

            ReadDialogManager.trackWindowEvent("get_window_content", callback.manager.currentDialogName, callback.btnWatchAd.getText().toString());
            ReadDialogManager.trackWindowEvent("get_window_content", callback.manager.currentDialogName, callback.btnBuyVip.getText().toString());

        } else {
            callback.titleTv.setText("今日免费时长已用完");
            callback.contentTv.setText(ReadDialogManager.buildHighlightedText("开会员", "无限畅听"));
            callback.tipTv.setVisibility(View.GONE);
            callback.btnWatchAdWall.setVisibility(View.GONE);
            callback.btnWatchAd.setVisibility(View.GONE);
            callback.btnBuyVip.setText("立即解锁");
            callback.btnBuyVip.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));

            callback.manager.adWallRewardType = 2;
            ReadDialogManager.trackWindowEvent("get_window_content", callback.manager.currentDialogName, callback.btnBuyVip.getText().toString());
        }

        // The stored bundle is what startAdWall receives on a wall click, so it must carry the
        // reward type chosen here; this is skipped when no positive reply has been stored yet.
        if (callback.manager.adWallBundle != null) {
            callback.manager.adWallBundle.putInt("param_ad_wall_event_style1", callback.manager.adWallRewardType);
        }

        // Logged once per reply, after the layout is final.
        ReadDialogManager.trackPopWindow("pop_window", callback.manager.currentDialogName);
    }
}
