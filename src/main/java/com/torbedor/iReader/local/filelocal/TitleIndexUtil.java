package com.torbedor.iReader.local.filelocal;

import android.os.Environment;

import java.util.Calendar;

/**
 * Helpers of the local file index: the folders always scanned, and the time groups of the list
 * ordered by date.
 */
public class TitleIndexUtil {

    /** group titles of the date order: today, this week, this month, earlier */
    public static final char TITLE_TODAY = 'T';
    public static final char TITLE_WEEK = 'W';
    public static final char TITLE_MONTH = 'M';
    public static final char TITLE_EARLIER = 'E';

    /** The device's own download and document folders. */
    public static String[] getSystemPaths() {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        return new String[]{
                root + "/" + Environment.DIRECTORY_DOWNLOADS,
                root + "/" + Environment.DIRECTORY_DOCUMENTS,
        };
    }

    /** Start times (ms) of today, this week and this month, newest first. */
    public static long[] getTimeRanges() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long today = c.getTimeInMillis();
        c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
        long week = Math.min(c.getTimeInMillis(), today);
        c.setTimeInMillis(today);
        c.set(Calendar.DAY_OF_MONTH, 1);
        long month = Math.min(c.getTimeInMillis(), week);
        return new long[]{today, week, month};
    }

    public static char getTimeTitle(long[] ranges, long time) {
        if (time >= ranges[0]) {
            return TITLE_TODAY;
        } else if (time >= ranges[1]) {
            return TITLE_WEEK;
        } else if (time >= ranges[2]) {
            return TITLE_MONTH;
        }
        return TITLE_EARLIER;
    }
}
