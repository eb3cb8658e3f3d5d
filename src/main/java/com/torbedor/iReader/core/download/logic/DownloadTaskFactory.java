package com.torbedor.iReader.core.download.logic;

import com.torbedor.iReader.cartoon.download.CartoonChapterAssetLoader;

/**
 * The simple factory of downloading.
 */
public class DownloadTaskFactory {

    /**
     * The create method of downloading task downloader.
     *
     * @param type The type of the downloading task.
     * @param id The id of the downloading task.
     * @return The given type of downloader, or null for an unknown type.
     */
    public static BaseVoiceDownloader createDownloader(int type, int id) {
        // Types 26 and 27 share VoiceAssetDownloader, and 28 gets CartoonChapterAssetLoader. Any
        // other type returns null, so callers must check the result before use.
        BaseVoiceDownloader downLoader;
        switch(type) {
            case 26:
            case 27:
                downLoader = new VoiceAssetDownloader(type, id);
                break;
            case 28:
                downLoader = new CartoonChapterAssetLoader(type, id);
                break;
            default:
                downLoader = null;
                break;
        }
        return downLoader;
    }
}
