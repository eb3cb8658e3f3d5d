package com.torbedor.iReader.read.ui.manager;

/**
 * Which ad entries are switched on. No ad configuration is served here, so no entry is on.
 */
public class AdConfigManager {

    /**
     * @param position ad position (e.g. "VIDEOFREE")
     * @param entry    entry at that position (e.g. "VIDEO_LISTEN_UNLOCK")
     */
    public static boolean isEntryEnabled(String position, String entry) {
        return false;
    }
}
