package com.torbedor.iReader.core.download.logic;

/**
 * The name the voice downloaders know DownloadLogicManager by.
 */
public class DownloaderFactory {

    private DownloaderFactory() {
    }

    public static DownloadLogicManager getInstance() {
        return DownloadLogicManager.getInstance();
    }
}
