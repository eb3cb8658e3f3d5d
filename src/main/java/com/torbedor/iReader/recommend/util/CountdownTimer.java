/*
 * Runs a countdown by reposting one Runnable on a main-looper Handler, so listener callbacks
 * arrive on the main thread. Each run compares a fixed end time with SystemClock.elapsedRealtime,
 * so late delivery shortens the remaining waits rather than stretching the countdown. start() sets
 * that end time and schedules the first run, and stop() clears the running flag and removes the
 * pending run.
 */
package com.torbedor.iReader.recommend.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown on the main thread: onTick every interval with the time left, onFinish at the end.
 * stop() cancels it; start() runs it again from the full time.
 */
public class CountdownTimer {

    public interface CountdownListener {
        void onTick(long millisLeft);

        void onFinish();
    }

    /**
     * A listener that only needs some of the callbacks.
     */
    public static class SimpleCountdownListener implements CountdownListener {
        @Override
        public void onTick(long millisLeft) {
        }

        @Override
        public void onFinish() {
        }
    }

    private final long totalMillis;
    private final long intervalMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CountdownListener listener;
    private long endTime;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // Example: a total of 2500 with an interval of 1000 gives onTick near 1500, then near
            // 500, then a last wait of 500 that ends in onFinish; no onTick reports the full time.
            long left = endTime - SystemClock.elapsedRealtime();
            if (left <= 0) {
                running = false;
                if (listener != null) {
                    listener.onFinish();
                }
                return;
            }
            if (listener != null) {
                listener.onTick(left);
            }
            // Capping the delay at the time left makes the final run land on the end time rather
            // than up to one interval late.
            handler.postDelayed(this, Math.min(intervalMillis, left));
        }
    };

    public CountdownTimer(long totalMillis, long intervalMillis) {
        this.totalMillis = totalMillis;
        this.intervalMillis = Math.max(1, intervalMillis);
    }

    public void setCountdownListener(CountdownListener listener) {
        this.listener = listener;
    }

    public void start() {
        handler.removeCallbacks(tick);
        endTime = SystemClock.elapsedRealtime() + totalMillis;
        running = true;
        handler.postDelayed(tick, Math.min(intervalMillis, totalMillis));
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public boolean isRunning() {
        return running;
    }
}
