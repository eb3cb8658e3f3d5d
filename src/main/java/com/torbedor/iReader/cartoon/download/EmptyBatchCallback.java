/*
 * Implements AlbumDownloadService with no behaviour: every void method does nothing and every
 * lookup reports nothing found.
 */
package com.torbedor.iReader.cartoon.download;

import com.torbedor.iReader.core.download.logic.AlbumDownloadService;
import com.torbedor.iReader.core.download.logic.BatchDownloaderManager;
import com.torbedor.iReader.voice.entity.AlbumAssetBean;

import java.util.List;

public class EmptyBatchCallback implements AlbumDownloadService {
    @Override public void refreshAlbumInfo(String albumId, BatchDownloaderManager.RefreshListener callback) {}
    @Override public void deleteAlbum(String albumId) {}
    /**
     * Never throws despite the declaration and always reports no audio file.
     */
    @Override public boolean hasAudioFile(int bid, int chapterId) throws Exception {
        return false;
    }
    @Override public void saveAlbumAsset(AlbumAssetBean bean) {}
    @Override public AlbumAssetBean getAlbumAsset(int bid, int chapterId) {
        return null;
    }
    @Override public void deleteAudioFiles(String albumId, int bid) {}
    /**
     * Returns null rather than an empty list, so callers must check before iterating.
     */
    @Override public List<Integer> filterExistingChapters(int bid, List<Integer> chapterIds) {
        return null;
    }
    @Override public void migrateLegacyData() {}
}
