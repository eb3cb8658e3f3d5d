/*
 * Static logging front that forwards each level to com.torbedor.iReader.tools.LOG.
 */
package com.torbedor.utils;

/**
 * Log of the short play module; written through the app's log (com.torbedor.iReader.tools.LOG).
 */
public class LOG {

    /**
     * Used only by e, which takes no tag.
     */
    private static final String TAG = "ShortPlay";

    public static void D(String tag, Object msg) {
        com.torbedor.iReader.tools.LOG.D(tag, msg);
    }

    public static void I(String tag, Object msg) {
        com.torbedor.iReader.tools.LOG.I(tag, msg);
    }

    public static void W(String tag, Object msg) {
        com.torbedor.iReader.tools.LOG.W(tag, msg);
    }

    public static void E(String tag, Object msg) {
        com.torbedor.iReader.tools.LOG.E(tag, msg);
    }

    public static void e(Object msg) {
        // A throwable is passed as the error argument with an empty message rather than as the
        // text, so it is not just stringified.
        if (msg instanceof Throwable) {
            com.torbedor.iReader.tools.LOG.E(TAG, "", (Throwable) msg);
        } else {
            com.torbedor.iReader.tools.LOG.E(TAG, msg);
        }
    }
}
