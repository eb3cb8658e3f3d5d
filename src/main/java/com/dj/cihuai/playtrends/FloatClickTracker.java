package com.dj.cihuai.playtrends;

import com.torbedor.iReader.ui.view.widget.PlayTrendsView;

/**
 * Stops a play-trend icon from following the listening state (its page is going away).
 */
public class FloatClickTracker {

    public static void unregister(PlayTrendsView view) {
        com.dj.cihuai.tracker.FloatClickTracker.untrack(view);
    }
}
