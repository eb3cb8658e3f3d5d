/*
 * Handles a failed sync on the main thread, where retryCount holds the local book count from
 * SyncCallback.onError. With no local books, the callback gets onFail and a show event for the
 * book page may be reported. With books, the page falls back to loading them from local storage
 * through loadBookList.
 */
package com.dj.cihuai.cloud2;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.cloud3.ui.CloudFragment;
import com.torbedor.iReader.tools.Util;

class SyncFailRunnable implements Runnable {
    final SyncCallback syncCallback;
    final int retryCount;

    SyncFailRunnable(SyncCallback syncCallback, int retryCount) {
        this.syncCallback = syncCallback;
        this.retryCount = retryCount;
    }

    @Override
    public void run() {
        // Cleared first, so BookCallbackRunnable treats an empty list from the fallback load as a
        // failure.
        syncCallback.loader.synced = false;
        if (syncCallback.callback == null) {
            return;
        }
        if (retryCount < 1) {
            syncCallback.callback.onFail();
            // report the failed load only while a network is available
            if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) != -1) {
                EventMapData map = new EventMapData();
                map.page_type = "my_book";
                map.page_name = "\u6211\u7684\u4e66\u7c4d";
                map.page_key = "";
                map.cli_res_type = "show";
                ArrayMap<String, String> ext = new ArrayMap<>();
                ext.put("status", "unload");
                map.ext = ext;
                Util.showEvent(map);
            }
        } else {
            // For example, a retryCount of 3 reloads the fragment's current book type from the
            // database.
            if (syncCallback.presenter != null && syncCallback.presenter.getView() != null) {
                syncCallback.loader.loadBookList(((CloudFragment) syncCallback.presenter.getView()).getBookType(),
                        syncCallback.callback);
            }
        }
    }
}
