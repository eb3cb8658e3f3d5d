package com.torbedor.iReader.read.util;

/**
 * Background download of the TTS engine plug-in and its voice data. The engine used here is the
 * system's own text to speech (see the TTS stand-in), so neither has to be downloaded and no
 * download is ever started.
 */
public class TTSilentSDownloadManager {

    private static final TTSilentSDownloadManager INSTANCE = new TTSilentSDownloadManager();

    private boolean datDownloading;

    public static TTSilentSDownloadManager getInstance() {
        return INSTANCE;
    }

    public boolean isTTSPluginNeedDownload() {
        return false;
    }

    public boolean isTTSDatNeedDownload() {
        return false;
    }

    public boolean isDatDownloading() {
        return datDownloading;
    }

    /**
     * Silent downloads are not allowed: nothing is fetched without the reader asking.
     */
    public boolean isCanGoSilentDownload() {
        return false;
    }

    public void triggerTTSDownloadSilent() {
    }

    public void triggerDatDownloadSilent() {
    }

    /**
     * Closes the download progress dialog; none is shown while nothing downloads.
     */
    public void forceDismissProgressDialog() {
        datDownloading = false;
    }
}
