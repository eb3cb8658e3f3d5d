package com.torbedor.iReader.core.download.logic;

import com.dj.cihuai.club.ClubFeeHelper;
import com.torbedor.iReader.tools.FILE;

/**
 * State of the audio chapters fetched for offline listening: a chapter is downloaded when its
 * file is in the type's folder, and under way while its temp file is there.
 */
public class BatchDownloaderManager {

    /** Told when an album's stored info has been refreshed. */
    public interface RefreshListener {
        void onSuccess();

        void onFailure();
    }

    private static final BatchDownloaderManager sInstance = new BatchDownloaderManager();

    private BatchDownloaderManager() {
    }

    public static BatchDownloaderManager instance() {
        return sInstance;
    }

    public boolean isDownloaded(int albumId, int chapterId, int type) {
        PathProvider pp = DownloadLogicManager.getInstance().getPathProvider(type);
        return FILE.isExist(pp.getFilePath(String.valueOf(albumId), chapterId));
    }

    public boolean isTaskExist(int albumId, int chapterId, int type) {
        PathProvider pp = DownloadLogicManager.getInstance().getPathProvider(type);
        return FILE.isExist(pp.getTempFilePath(String.valueOf(albumId), chapterId));
    }

    /**
     * On leaving the account: the queued chapter orders of the account are dropped, so nothing is
     * fetched for it any more.
     */
    public void stopAllDownloads() {
        ClubFeeHelper.getInstance().reset();
    }
}
