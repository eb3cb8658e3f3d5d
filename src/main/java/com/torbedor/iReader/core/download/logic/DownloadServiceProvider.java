package com.torbedor.iReader.core.download.logic;

/**
 * The name the comic loader knows DownloadLogicManager by.
 */
public class DownloadServiceProvider {

    private DownloadServiceProvider() {
    }

    public static DownloadLogicManager getInstance() {
        return DownloadLogicManager.getInstance();
    }
}
