package com.dj.cihuai.playentry;

import android.view.View;

import com.torbedor.iReader.ui.view.widget.PlayTrendsView;

/**
 * Shows or hides a play entry icon; a shown one follows the listening state.
 */
public class FloatClickTracker {

    public static void showPlayView(PlayTrendsView view) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        com.dj.cihuai.tracker.FloatClickTracker.track(view);
    }

    public static void hidePlayView(PlayTrendsView view) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.GONE);
        com.dj.cihuai.tracker.FloatClickTracker.untrack(view);
    }
}
