package com.dj.cihuai.playtrends;

import com.torbedor.iReader.ui.view.widget.PlayTrendsView;

/**
 * Lets a page's play-trend icon follow the listening state, and stops that when the page goes.
 */
public class FloatClickTracker {

    /** The icon follows the listening state from now on. */
    public static void register(PlayTrendsView view) {
        com.dj.cihuai.tracker.FloatClickTracker.track(view);
    }

    public static void unregister(PlayTrendsView view) {
        com.dj.cihuai.tracker.FloatClickTracker.untrack(view);
    }
}
