/*
 * Static holder shared by text-to-speech and audiobook playback. The type and flags are set by
 * callers. getIsPlaying combines the text-to-speech state with the audiobook controller's state,
 * and getLastTingBookId reads the controller's current chapter. showUnlockTimeTacVideo hands off
 * to VideoAdHelper.
 */
package com.torbedor.iReader.voice.util;

import android.os.Bundle;

import com.torbedor.iReader.ad.video.VideoAdHelper;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.privilege.PrivilegeManager;
import com.torbedor.iReader.read.TtsNew.TtsEntryUtils;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.PlayerController2;

/**
 * 听书（TTS）与有声书共用的播放状态：当前是哪种声音、暂停前是否在放、是否提示领时长
 */
public class AudioRecoverUtils {

    /** 1 听书（TTS），2 有声书 */
    private static int curType;
    /** 进广告前在播放，回来后要接着放 */
    private static boolean beforePauseState;
    /** 时长不足时可以再提示一次领时长 */
    private static boolean canShowRemindGetTTSDurationTip = true;

    /**
     * Private constructor, so no instances are made.
     */
    private AudioRecoverUtils() {
    }

    public static void setCurType(int type) {
        curType = type;
    }

    public static String getCurSoundTypeStr() {
        // Any value other than 1 or 2, including the initial 0, gives an empty string.
        return curType == 1 ? "tts" : curType == 2 ? "audio" : "";
    }

    public static void setBeforePauseState(boolean playing) {
        beforePauseState = playing;
    }

    public static void setCanShowRemindGetTTSDurationTip(boolean canShow) {
        canShowRemindGetTTSDurationTip = canShow;
    }

    /**
     * 听书或有声书正在放
     */
    public static boolean getIsPlaying() {
        // Text-to-speech is checked first, and either source playing gives true.
        return TtsEntryUtils.isPlaying() || PlayerController2.getInstance().getPlayState() == PlayerController2.STATE_PLAYING;
    }

    /**
     * 最近在听的有声书，没有时为 -1
     */
    public static int getLastTingBookId() {
        ChapterBean chapter = PlayerController2.getInstance().getCurrentChapter();
        // -1 when the controller has no current chapter.
        return chapter == null ? -1 : chapter.mBookId;
    }

    /**
     * 有解锁配置、且不是会员时显示免费时长倒计时
     */
    public static boolean isShowTimerLayout(Bundle config) {
        // The bundle's contents are not read: any non-null bundle gives true for a non-VIP user.
        return config != null && !PrivilegeManager.getInstance().isVip();
    }

    /**
     * 看激励视频解锁听书时长
     */
    public static void showUnlockTimeTacVideo(String source, String position, int feeUnit, int restTime,
                                              String bookId, Callback callback) {
        VideoAdHelper.showRewardVideo(source, position, feeUnit, callback);
    }
}
