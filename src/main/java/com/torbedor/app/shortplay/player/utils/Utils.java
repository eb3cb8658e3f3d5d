package com.torbedor.app.shortplay.player.utils;

/**
 * Shared constants of the short play player.
 */
public class Utils {

    /**
     * Log tag of the short play feed and its tab.
     */
    public static final String ZJJ_TAG = "ShortPlayFeed";
}
