/*
 * Runs one shared sleep countdown on Android's CountDownTimer. start replaces any running timer,
 * and each one-second tick updates remainingTime and the listener. onFinish pauses reading through
 * TtsEntryUtils. The listener can be dropped with reset and attached again with setListener while
 * the countdown keeps running.
 */
package com.torbedor.iReader.read.TtsNew;

import android.os.CountDownTimer;

import com.dj.cihuai.timer.DialogVisibilityHelper;

/**
 * 听书定时关闭：全进程一个倒计时，每秒告诉监听者剩余时间，到点暂停朗读
 */
public class TtsTimer {

    /** 剩余毫秒数，0 表示没有在计时 */
    public static long remainingTime = 0;

    private static CountDownTimer sTimer;
    private static DialogVisibilityHelper sListener;

    private TtsTimer() {
    }

    public static void setListener(DialogVisibilityHelper listener) {
        sListener = listener;
    }

    /**
     * 开始倒计时，替换正在走的那个。duration 不大于 0 时只是关掉定时
     */
    public static void start(long duration) {
        // Cancelling first keeps only one countdown alive; otherwise an old timer would still
        // reach onFinish and pause playback.
        if (sTimer != null) {
            sTimer.cancel();
            sTimer = null;
        }
        if (duration <= 0) {
            remainingTime = 0;
            return;
        }
        remainingTime = duration;
        sTimer = new CountDownTimer(duration, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingTime = millisUntilFinished;
                if (sListener != null) {
                    sListener.onTimerTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                remainingTime = 0;
                sTimer = null;
                TtsEntryUtils.pausePlayback();
                if (sListener != null) {
                    sListener.onTimerFinish();
                }
            }
        };
        sTimer.start();
    }

    /**
     * 解开旧页面的监听，倒计时照走（页面重建后再 setListener 接上）
     */
    public static void reset() {
        sListener = null;
    }
}
