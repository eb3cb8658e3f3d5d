package com.torbedor.iReader.core.ebk3;

import com.torbedor.iReader.core.download.DownloadManager;

/**
 * Downloads started by an order (type 6 of the auto order), one at a time.
 */
public class OrderStateManager extends DownloadManager {

    private static OrderStateManager sInstance;

    private OrderStateManager() {
        initDownloadMap();
    }

    public static synchronized OrderStateManager getInstance() {
        if (sInstance == null) {
            sInstance = new OrderStateManager();
        }
        return sInstance;
    }

    /** Drops the task and what it had fetched. */
    public void cancelDownload(String key) {
        com.torbedor.iReader.core.download.Download download = getTask(key);
        unregisterTask(key);
        if (download != null) {
            download.cancelDownload();
        }
    }
}
