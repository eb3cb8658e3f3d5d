package com.dj.cihuai.floatview;

/**
 * Called when the audio book player's state changes: the listening icons show it again.
 */
public class FloatClickTracker {

    public static void track() {
        com.dj.cihuai.tracker.FloatClickTracker.refresh();
    }
}
