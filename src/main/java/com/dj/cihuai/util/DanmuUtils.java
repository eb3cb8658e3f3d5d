package com.dj.cihuai.util;

import android.content.res.Resources;

import java.util.Random;

/**
 * Layout values of the bullet-comment tracks and the freshness rule of fetched comments.
 */
public class DanmuUtils {

    private static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;

    /** Height of one track, 24 dp. */
    public static int trackHeight = (int) (24 * DENSITY + 0.5f);
    /** Space between two tracks, 8 dp. */
    public static int trackSpacing = (int) (8 * DENSITY + 0.5f);
    /** Space above the first track, 12 dp. */
    public static int firstGap = (int) (12 * DENSITY + 0.5f);

    private static final Random sRandom = new Random();

    /** The start delays (in steps) of count tracks: 0 to count-1 in random order, so tracks don't start together. */
    public static int[] getTrackDelays(int count) {
        int[] delays = new int[count];
        for (int i = 0; i < count; i++) {
            delays[i] = i;
        }
        for (int i = count - 1; i > 0; i--) {
            int j = sRandom.nextInt(i + 1);
            int t = delays[i];
            delays[i] = delays[j];
            delays[j] = t;
        }
        return delays;
    }

    /** Whether more than maxAge ms passed since time; a time of 0 or less counts as expired. */
    public static boolean isExpired(long time, long maxAge) {
        return time <= 0 || System.currentTimeMillis() - time > maxAge;
    }
}
