package com.torbedor.iReader.read.util;

import com.torbedor.iReader.read.TtsNew.bean.TTSDownloadBean;
import com.torbedor.iReader.tools.LOG;

/**
 * Background download of the TTS engine plug-in and its voice data. The engine used here is the
 * system's own text to speech (see the TTS stand-in), so neither has to be downloaded and no
 * download is ever started.
 */
public class TTSilentSDownloadManager {

    private static final String TAG = "TTSilentSDownload";

    private static final TTSilentSDownloadManager INSTANCE = new TTSilentSDownloadManager();

    private boolean datDownloading;
    private boolean needToastTips;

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
     * The state of a download of the plug-in or its data changed.
     */
    public void invalidateStatus(TTSDownloadBean bean) {
        toLog("status: " + bean);
    }

    /**
     * A finished background download is announced once by a toast.
     */
    public boolean isNeedToastUpdate() {
        return needToastTips;
    }

    public void setNeedToastTips(boolean need) {
        needToastTips = need;
    }

    public void toLog(String message) {
        LOG.D(TAG, message);
    }

    /**
     * Background downloads show their progress only outside the TTS page.
     */
    public boolean isInTTSFragment() {
        return false;
    }

    public void dismissProgress() {
        forceDismissProgressDialog();
    }

    /**
     * Closes the download progress dialog; none is shown while nothing downloads.
     */
    public void forceDismissProgressDialog() {
        datDownloading = false;
    }
}
