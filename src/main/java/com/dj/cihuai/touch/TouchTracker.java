package com.dj.cihuai.touch;

import android.os.SystemClock;

/**
 * Whether a finger is on the reading page, and when it was last lifted.
 */
public class TouchTracker {

    private static volatile boolean sTouching;
    private static volatile long sLastUpTime;

    public static void onTouchDown() {
        sTouching = true;
    }

    public static void onTouchUp() {
        sTouching = false;
        sLastUpTime = SystemClock.uptimeMillis();
    }
}
