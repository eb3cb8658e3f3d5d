/*
 * Callback through which a CartoonDownloadTask reports loaded, error or canceled, with its task
 * info.
 */
package com.torbedor.iReader.cartoon.download;

import com.torbedor.iReader.cartoon.model.CartoonTaskInfo;

interface DownloadListener {
    public static final int EVENT_LOADED = 1;
    public static final int EVENT_ERROR = 2;
    public static final int EVENT_CANCELED = 3;

    void onEvent(int type, CartoonTaskInfo nn);
}
