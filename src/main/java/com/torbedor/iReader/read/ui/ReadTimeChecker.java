package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.DB.SPHelperTemp;

/**
 * Decides when the reader has read long enough to be asked to rate the app: once, after half an
 * hour of reading in all.
 */
public class ReadTimeChecker {

    /** Reading time after which the rating is asked for, ms. */
    public static final long EVALUATION_READ_TIME = 30 * 60 * 1000L;

    private static final String KEY_ASKED = "read_time_evaluation_asked";

    /**
     * @param readTime reading time so far, ms
     */
    public static boolean shouldShowEvaluation(long readTime) {
        return readTime >= EVALUATION_READ_TIME && !SPHelperTemp.getInstance().getBoolean(KEY_ASKED, false);
    }

    /**
     * Like shouldShowEvaluation, and a true answer is remembered so it is given once.
     */
    public static boolean checkReadTimeReached(Long readTime) {
        if (readTime == null || !shouldShowEvaluation(readTime)) {
            return false;
        }
        SPHelperTemp.getInstance().setBoolean(KEY_ASKED, true);
        return true;
    }
}
