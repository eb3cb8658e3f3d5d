/*
 * Measures text-to-speech listening time in segments. reportListen reports the span since the last
 * mark, then resets the mark to now, so calling it on every play, pause or stop splits listening
 * into consecutive, non-overlapping pieces.
 */
package com.torbedor.iReader.adThird;

/**
 * TTS 听书时长：播放时记下开始时间，暂停或停止时上报这一段
 */
public class ListenTimeTracker {

    /**
     * Start of the current segment in the caller's clock units; 0 means no segment has started,
     * and nothing is reported.
     */
    public static long startTime;
    public static String bookId = "";
    public static String bookName = "";
    public static int chapterId;
    public static boolean isPaused;

    private ListenTimeTracker() {
    }

    /**
     * Reports nothing when paused, unstarted or when now is not after the start. Example:
     * startTime 1000 and now 61000 reports 60000; startTime still becomes 61000 either way.
     */
    public static void reportListen(long now, String type, String bookId, String bookName, int chapterId) {
        if (!isPaused && startTime > 0 && now > startTime) {
            AdEntryManager.reportDuration(type, bookId, bookName, chapterId, now - startTime);
        }
        startTime = now;
    }
}
