package com.dj.cihuai.floatwindow;

import com.torbedor.iReader.read.TtsNew.TtsEntryUtils;

/**
 * Whether the reading menu offers the listening float window: only while a book is being
 * listened to.
 */
public class FloatClickTracker {

    public static boolean shouldShowFloatWindow() {
        return com.dj.cihuai.tracker.FloatClickTracker.getTrackingSession() != null
                || TtsEntryUtils.isPlaybackActive();
    }
}
