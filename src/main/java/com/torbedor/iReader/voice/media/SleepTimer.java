/*
 * Keeps one process-wide sleep countdown that ticks every second and notifies registered
 * ClockTimerListener objects. startTimer starts from a given length and resumeTimer from the
 * stored remaining time; both cancel any older CountDownTimer first, so only one counts down. Each
 * tick stores the time left; the finish callback zeroes it and calls clockTimerFinish on every
 * listener. stopTimer keeps the remaining time for a later resume, while reset zeroes it and also
 * clears TtsNetHandler. mPlayingId tags the item the timer was set for.
 */
package com.torbedor.iReader.voice.media;

import android.os.CountDownTimer;

import com.torbedor.iReader.read.TtsNew.TtsNetHandler;

import java.util.ArrayList;
import java.util.List;

public class SleepTimer {
    private static SleepTimer sInstance;
    public boolean enabled;
    private CountDownTimer countDownTimer;
    /**
     * Milliseconds left, refreshed on each tick; isTiming and resumeTimer read it.
     */
    private long mRemainingTime;
    private boolean mRunning;
    private List<ClockTimerListener> mListeners = new ArrayList();
    private long mPlayingId;

    static {
        sInstance = new SleepTimer();
    }

    private SleepTimer() {

    }

    public static SleepTimer getInstance() {
        return sInstance;
    }

    /**
     * With len 0 or less the old timer is still cancelled and mRemainingTime becomes len, but no
     * new countdown starts.
     */
    public void startTimer(long len) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        mRunning = true;
        mRemainingTime = len;
        if (len > 0) {
            // Ticks every 1000 ms, so a len of 60000 gives roughly 60 clockTimer calls before
            // clockTimerFinish.
            countDownTimer = new CountDownTimer(mRemainingTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    mRemainingTime = millisUntilFinished;
                    mRemainingTime = millisUntilFinished;
                    for (int i = 0; i < mListeners.size(); i++) {
                        mListeners.get(i).clockTimer(millisUntilFinished);
                    }
                }

                @Override
                public void onFinish() {
                    mRunning = false;
                    mRemainingTime = 0;
                    for (int i = 0; i < mListeners.size(); i++) {
                        mListeners.get(i).clockTimerFinish();
                    }
                }
            };
            countDownTimer.start();
        }
    }

    public long getRemainingTime() {
        return mRemainingTime;
    }

    public boolean isPlayingId(long id) {
        // An id of 0 means nothing is tagged, so it never matches.
        return (mPlayingId != 0) && (mPlayingId == id);
    }

    public boolean isTiming() {
        // Based on remaining time rather than mRunning, so it stays true after stopTimer until
        // reset or the countdown finishes.
        return (mRemainingTime > 0);
    }

    /**
     * mRemainingTime keeps its last tick value here so resumeTimer can carry on from it.
     */
    public void stopTimer() {
        mRunning = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public void setPlayingId(long mPlayingId) {
        this.mPlayingId = mPlayingId;
    }

    public void setRemainingTime(long remainingTime) {
        mRemainingTime = remainingTime;
    }

    public void removeListener(ClockTimerListener listener) {
        if (listener != null) mListeners.remove(listener);
    }

    /**
     * Starts a fresh countdown from the stored remaining time; nothing starts when that is 0 or
     * less.
     */
    public void resumeTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        mRunning = true;
        if (mRemainingTime > 0) {
            countDownTimer = new CountDownTimer(mRemainingTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    mRemainingTime = millisUntilFinished;
                    for (int i = 0; i < mListeners.size(); i++) {
                        mListeners.get(i).clockTimer(millisUntilFinished);
                    }
                }

                @Override
                public void onFinish() {
                    mRunning = false;
                    mRemainingTime = 0;
                    for (int i = 0; i < mListeners.size(); i++) {
                        mListeners.get(i).clockTimerFinish();
                    }
                }
            };
            countDownTimer.start();
        }
    }

    public void addListener(ClockTimerListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    /**
     * Unlike stopTimer this discards the remaining time, so a later resumeTimer starts nothing.
     */
    public void reset() {
        mRunning = false;
        mRemainingTime = 0;
        TtsNetHandler.clear();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public interface ClockTimerListener {
        void clockTimer(long millisUntilFinished);

        void clockTimerFinish();
    }
}
