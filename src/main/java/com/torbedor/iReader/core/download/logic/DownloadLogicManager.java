package com.torbedor.iReader.core.download.logic;

/**
 * Hands out, per book type, the storage service and the path provider of downloaded audio:
 * 26 (books read aloud) and 27 (albums) share the album storage, with their own folders; other
 * types have nothing stored (EmptyBatchCallback).
 */
public class DownloadLogicManager {

    public static final int TYPE_TING = 26;
    public static final int TYPE_ALBUM = 27;

    private static final DownloadLogicManager sInstance = new DownloadLogicManager();

    private AlbumDownloadService mAlbumService;
    private AlbumDownloadService mEmptyService;
    private PathProvider mTingPaths;
    private PathProvider mAlbumPaths;

    private DownloadLogicManager() {
    }

    public static DownloadLogicManager getInstance() {
        return sInstance;
    }

    public synchronized AlbumDownloadService getDownloadService(int bookType) {
        if (bookType == TYPE_TING || bookType == TYPE_ALBUM) {
            if (mAlbumService == null) {
                mAlbumService = new AlbumDownloadManager();
            }
            return mAlbumService;
        }
        if (mEmptyService == null) {
            mEmptyService = new com.torbedor.iReader.cartoon.download.EmptyBatchCallback();
        }
        return mEmptyService;
    }

    public AlbumDownloadService getAlbumService(int bookType) {
        return getDownloadService(bookType);
    }

    public synchronized PathProvider getPathProvider(int bookType) {
        if (bookType == TYPE_ALBUM) {
            if (mAlbumPaths == null) {
                mAlbumPaths = new AlbumPathProvider();
            }
            return mAlbumPaths;
        }
        if (mTingPaths == null) {
            mTingPaths = new TingPathProvider();
        }
        return mTingPaths;
    }
}
