package com.torbedor.app.shortplay.base.util;

/**
 * Time helpers of the short play pages.
 */
public class DateUtil {

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}
