package com.dj.cihuai.status;

import com.torbedor.iReader.Plug.Tts.TTSStatus;

/**
 * Passes a reading-aloud status change to the listening state.
 */
public class FloatClickTracker {

    public static void notifyStatus(TTSStatus status, int bookId, String bookName, int bookType) {
        com.dj.cihuai.tracker.FloatClickTracker.onTtsStatusChanged(status, bookId, bookName, bookType);
    }
}
