/*
 * Runs one process-wide countdown and reports the remaining time to weakly held listeners about
 * once per second, then once more when it ends. The shared remainMillis value ties the calls
 * together: updateTimer and setRemainMillis set it, every tick overwrites it, and finishing or
 * stopTimer sets it to zero. cancelTimer pauses the countdown and keeps that value, so a later
 * restartTimer continues from the last tick.
 */
package com.torbedor.iReader.read.TtsNew;

import android.os.CountDownTimer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ClockTimerManager {

    /**
     * The holder class is only initialised on the first getInstance call, so the JVM creates the
     * single instance lazily and exactly once.
     */
    private static class SingletonHolder {
        private static final ClockTimerManager INSTANCE = new ClockTimerManager();
    }

    private CountDownTimer timer;
    /**
     * Last known remaining time in milliseconds, which restartTimer uses as the starting point for
     * a new countdown.
     */
    private long remainMillis;

    /**
     * Listeners are held through weak references so that registering here does not keep them
     * alive; dispatch skips cleared entries and removeListener prunes them.
     */
    private List<WeakReference<ClockTimerListener>> listeners = new ArrayList<>();
    private Object lock = new Object();

    /**
     * Matches by identity on the referent, so registering the same object twice is detected but an
     * equal, separate object is not.
     */
    private boolean containsListener(ClockTimerListener listener) {
        for (WeakReference<ClockTimerListener> weakReference : listeners) {
            if (weakReference != null && weakReference.get() == listener) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a fresh CountDownTimer from the current remainMillis with a 1000 ms interval; for
     * example, 5000 ms gives ticks with falling remaining values and then onFinish. Callers cancel
     * any previous timer first.
     */
    private void startTimer() {
        timer = new CountDownTimer(remainMillis, 1000) {
            @Override
            public void onTick(long milliseconds) {
                // Saving each tick value is what lets cancelTimer followed by restartTimer resume
                // close to where it stopped.
                remainMillis = milliseconds;
                for (int i = 0; i < listeners.size(); i++) {
                    WeakReference<ClockTimerListener> weakReference = listeners.get(i);
                    if (null != weakReference && null != weakReference.get()) {
                        weakReference.get().clockTimer(milliseconds);
                    }
                }
            }

            @Override
            public void onFinish() {
                onTimerFinish();
            }
        };
        timer.start();
    }

    private ClockTimerManager() {
    }

    public static ClockTimerManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Zeroes the remaining time before notifying, so a listener that calls getRemainMillis from
     * clockTimerFinish reads 0.
     */
    private void onTimerFinish() {
        remainMillis = 0L;
        for (int i = 0; i < listeners.size(); i++) {
            WeakReference<ClockTimerListener> weakReference = listeners.get(i);
            if (null != weakReference && null != weakReference.get()) {
                weakReference.get().clockTimerFinish();
            }
        }
    }

    /**
     * 刷新定时器 如果现在已经有定时器则把之前的销毁 重新设置最新的时间
     *
     * @param milliseconds 定时器剩余需要执行的毫秒数
     */
    public void updateTimer(long milliseconds) {
        // Cancelling first prevents an older timer from ticking alongside the new one.
        if (null != timer) {
            timer.cancel();
        }
        remainMillis = milliseconds;
        // A zero or negative value starts no countdown and reports finish to listeners straight
        // away.
        if (milliseconds > 0) {
            startTimer();
        } else {
            onTimerFinish();
        }
    }

    public long getRemainMillis() {
        return remainMillis;
    }

    /**
     * 重启定时器
     */
    public void restartTimer() {
        if (null != timer) {
            timer.cancel();
        }
        // A value left at 0 by stopTimer or a finished run makes a restart report finish
        // immediately instead of counting.
        if (remainMillis > 0) {
            startTimer();
        } else {
            onTimerFinish();
        }
    }

    public void removeListener(ClockTimerListener timerListener) {
        if (null == timerListener) {
            return;
        }
        synchronized (lock) {
            // Walking backwards keeps the indexes valid while entries are removed, and the same
            // pass drops null or already cleared references.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                WeakReference<ClockTimerListener> weakReference = listeners.get(i);
                if (weakReference == null || weakReference.get() == null || weakReference.get() == timerListener) {
                    listeners.remove(i);
                }
            }
        }
    }

    /**
     * 设置倒计时时间
     *
     * @param milliseconds 倒计时剩余毫秒数
     */
    public void setRemainMillis(long milliseconds) {
        // Only stores the value; no timer starts until restartTimer runs.
        remainMillis = milliseconds;
    }

    /**
     * 取消定时器 只是打断他的执行过程 但是不会消失
     */
    public void cancelTimer() {
        if (null != timer) {
            timer.cancel();
        }
    }

    /**
     * 销毁定时器（必须要执行的操作）
     */
    public void stopTimer() {
        // Clearing the value means a later restartTimer reports finish rather than resuming; no
        // listener is notified here.
        remainMillis = 0L;
        if (null != timer) {
            timer.cancel();
        }
    }


    public void addListener(ClockTimerListener timerListener) {
        if (null == timerListener) {
            return;
        }
        synchronized (lock) {
            // Duplicate registrations are ignored, so each listener gets one callback per tick.
            if (!containsListener(timerListener)) {
                if (listeners != null) {
                    listeners.add(new WeakReference<ClockTimerListener>(timerListener));
                }
            }
        }
    }

    /**
     * clockTimer receives the remaining milliseconds on each tick; clockTimerFinish fires when the
     * countdown ends or when a non-positive time is set.
     */
    public interface ClockTimerListener {
        void clockTimer(long milliseconds);

        void clockTimerFinish();
    }
}
