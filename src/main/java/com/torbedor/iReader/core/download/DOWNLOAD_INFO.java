package com.torbedor.iReader.core.download;

import java.io.Serializable;

/**
 * State of one download task. downloadStatus: 0 idle, 1 downloading, 2 paused (also after a cut
 * transfer), 3 waiting, 4 finished, 5 finished and being processed (unpacked, installed). Data goes to mTmpFilePath first and is renamed to filePathName at the end.
 */
public class DOWNLOAD_INFO implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String TMP_POSTFIX = ".tmp";

    public String downloadUrl;
    public String filePathName;
    public String mTmpFilePath;
    public int downloadStatus;
    public int fileTotalSize;
    /** bytes on disk so far */
    public int fileCurrSize;
    /** same as fileCurrSize, the name the file lists read */
    public int downloadSize;
    public int apiState;
    public boolean isAutoReDownload;
    public boolean isIgnoreNet3G;

    public DOWNLOAD_INFO() {
    }

    public DOWNLOAD_INFO(String url, String filePathName, int apiState, boolean isAutoReDownload, boolean isIgnoreNet3G) {
        this.downloadUrl = url;
        this.filePathName = filePathName;
        this.mTmpFilePath = filePathName == null ? null : filePathName + TMP_POSTFIX;
        this.apiState = apiState;
        this.isAutoReDownload = isAutoReDownload;
        this.isIgnoreNet3G = isIgnoreNet3G;
    }

    public void setCurrSize(int size) {
        fileCurrSize = size;
        downloadSize = size;
    }

    /**
     * Back to a fresh task: status 0 and no bytes counted.
     */
    public void reset() {
        downloadStatus = 0;
        fileTotalSize = 0;
        setCurrSize(0);
    }

    /**
     * Fraction done, 0..1; 0 while the total is unknown.
     */
    public static float createDownloadProgress(int totalSize, int currSize) {
        if (totalSize <= 0) {
            return 0f;
        }
        float progress = currSize / (float) totalSize;
        return progress > 1f ? 1f : progress;
    }
}
