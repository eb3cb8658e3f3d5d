package com.dj.cihuai.helper;

import com.torbedor.iReader.tools.LOG;

/**
 * Records what the download detail page does: opening the player from a download list, and
 * showing a cartoon's download list.
 */
public class DialogVisibilityHelper {

    private static final String TAG = "download_detail";

    public static void recordDownloadEvent(int type, String resourceId, String title) {
        LOG.D(TAG, "open player: type=" + type + ", id=" + resourceId + ", title=" + title);
    }

    public static void trackCartoonDetail(String resourceId) {
        LOG.D(TAG, "cartoon download list: id=" + resourceId);
    }
}
