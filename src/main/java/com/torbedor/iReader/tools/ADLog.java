/*
 * Writes info logs through LOG with "AD_" prepended to the tag.
 */
package com.torbedor.iReader.tools;

/**
 * 广告相关日志
 */
public class ADLog {
    private static final String PREFIX = "AD_";

    public static void I(String tag, String msg) {
        LOG.I(PREFIX + tag, msg);
    }
}
