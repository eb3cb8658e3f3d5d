/*
 * A click listener base that drops any click arriving within the interval of the last accepted
 * click and passes the rest to onNoFastClick.
 */
package com.torbedor.iReader.tools;

import android.os.SystemClock;
import android.view.View;

/**
 * 防连点的点击监听：距上次点击不足间隔的点击被忽略
 */
public abstract class OnNoFastClickListener implements View.OnClickListener {
    private static final long DEFAULT_INTERVAL = 500;

    private final long mInterval;
    private long mLastClickTime = 0;

    public OnNoFastClickListener() {
        this(DEFAULT_INTERVAL);
    }

    public OnNoFastClickListener(long interval) {
        mInterval = interval;
    }

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Only accepted clicks move mLastClickTime. With 500 ms, clicks at 1000, 1300 and 1600 run
        // at 1000 and 1600 only.
        if (mLastClickTime != 0 && now - mLastClickTime < mInterval) {
            return;
        }
        mLastClickTime = now;
        onNoFastClick(v);
    }

    public abstract void onNoFastClick(View v);
}
