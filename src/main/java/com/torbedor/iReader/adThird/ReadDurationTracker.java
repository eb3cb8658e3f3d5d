/*
 * Measures time spent on one page. onPageEnter stamps the wall-clock time and book, and
 * onPageLeave reports the difference and clears both, so every enter should be paired with one
 * leave.
 */
package com.torbedor.iReader.adThird;

/**
 * 页面停留时长：进入页面时记时，离开时上报
 */
public class ReadDurationTracker {

    private static long sEnterTime;
    private static String sBookId;

    private ReadDurationTracker() {
    }

    public static void onPageEnter(String bookId, String bookName) {
        sEnterTime = System.currentTimeMillis();
        sBookId = bookId;
    }

    public static void onPageLeave(long now, String type, String bookId, String bookName, int chapterId) {
        // The duration is reported only if a stamp exists and the book matches the one entered, or
        // no book was recorded; the state is cleared afterwards even when nothing is sent.
        if (sEnterTime > 0 && now > sEnterTime && (sBookId == null || sBookId.equals(bookId))) {
            AdEntryManager.reportDuration(type, bookId, bookName, chapterId, now - sEnterTime);
        }
        sEnterTime = 0;
        sBookId = null;
    }
}
