/*
 * Runs on the UI thread after the ad-wall check replies. It reloads the video ad config and, when
 * that config is absent, closes the panel through the listener's clickCancel. Otherwise it records
 * on the owning SoundBottomUnlockView whether the ad wall is shown and which reply bundle to use.
 * It then logs an ad-wall or video entrance event, but only when the callback allows it and either
 * this is the first unlock or the unlocked minutes are below the configured maximum. Finally it
 * redraws the video button.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.os.Bundle;

import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.privilege.PrivilegeManager;
import com.torbedor.iReader.read.TtsNew.utils.TtsUtils;

class ApplyAdWallStatusTask implements Runnable {

    final JudgeAdWallCallback callback;
    final Bundle adWallBundle;

    ApplyAdWallStatusTask(JudgeAdWallCallback callback, Bundle adWallBundle) {
        this.callback = callback;
        this.adWallBundle = adWallBundle;
    }

    @Override
    public void run() {
        Bundle bundle = VideoAdHelper.getAdConfigBundle();

        if (bundle == null) {
            if (callback.view.mListener != null) {
                callback.view.mListener.clickCancel();
            }
            return;
        }

        int toConvertMinutes = bundle.getInt("param_tts_video_single_convert_duration");
        int maxPrivilegeDuration = bundle.getInt("param_tts_video_max_had_unlockduration");
        int convertStepDuration = bundle.getInt("param_tts_video_interval");
        long unlockedDurationMillis = PrivilegeManager.getInstance().getUnlockedDurationMillis();
        int unlockedMinutes = TtsUtils.toMinutes(unlockedDurationMillis);

        boolean isAdWallShow = false;
        if (adWallBundle != null) {
            isAdWallShow = adWallBundle.getBoolean("COMMAND_AD_WALL_IS_SHOW", false);
        }
        // showAdWall and replyBundle are read by updateVideoBtnUi and by the click handler, so
        // they must be set before the button redraw at the end.
        callback.view.showAdWall = isAdWallShow;
        if (isAdWallShow) {
            callback.view.replyBundle = adWallBundle;
            if (callback.allowEntranceEvent) {
                if (callback.firstUnlock) {
                    ADEvent.adEvent2AdWallEntrance("VIDEOUNLOCKTIME_GGQ");
                } else {
                    // Example: 30 unlocked minutes against a maximum of 60 logs the event, while
                    // 60 or more skips it.
                    if (unlockedMinutes < maxPrivilegeDuration) {
                        ADEvent.adEvent2AdWallEntrance("VIDEOUNLOCKTIME_GGQ");
                    }
                }
            }
        } else {
            if (callback.allowEntranceEvent) {
                if (callback.firstUnlock) {
                    ADEvent.adEvent2VideoEntrance("VIDEO_LISTEN_UNLOCK");
                } else {
                    if (unlockedMinutes < maxPrivilegeDuration) {
                        ADEvent.adEvent2VideoEntrance("VIDEO_LISTEN_UNLOCK");
                    }
                }
            }
        }
        callback.view.updateVideoBtnUi(toConvertMinutes, convertStepDuration);
    }
}
