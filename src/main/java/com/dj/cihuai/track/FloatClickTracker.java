package com.dj.cihuai.track;

import com.torbedor.iReader.read.TtsNew.TtsEntryUtils;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;

/**
 * Clicks on the listening float window (cover, play/pause, close) and the play-trend icons that
 * follow the listening state.
 */
public class FloatClickTracker {

    private static final String TAG = "FloatClickTracker";

    public static void track(PlayTrendsView view) {
        com.dj.cihuai.tracker.FloatClickTracker.track(view);
    }

    public static void detachView(PlayTrendsView view) {
        com.dj.cihuai.tracker.FloatClickTracker.untrack(view);
    }

    /** The cover opens the listening page. */
    public static void onCoverClick(boolean isTts, int bookId) {
        LOG.D(TAG, "cover click, tts=" + isTts + ", bookId=" + bookId);
        if (isTts) {
            TtsEntryUtils.showPlayer();
        }
    }

    /** The status button pauses or resumes reading aloud. */
    public static void onStatusClick(boolean isTts, int bookId) {
        LOG.D(TAG, "status click, tts=" + isTts + ", bookId=" + bookId);
        if (isTts) {
            TtsEntryUtils.togglePlayback(false);
        }
    }

    /** The close button stops reading aloud. */
    public static void onCloseClick(boolean isTts, int bookId) {
        LOG.D(TAG, "close click, tts=" + isTts + ", bookId=" + bookId);
        if (isTts) {
            TtsEntryUtils.stopPlayback();
        }
    }
}
