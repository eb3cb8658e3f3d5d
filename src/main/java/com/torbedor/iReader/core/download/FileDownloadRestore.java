/*
 * Restores the config zip as a plain file download. When the base class finishes or fails, the
 * registered BackupRestoreListener, if any, is told with EventType.RESTORE.
 */
package com.torbedor.iReader.core.download;

/**
 * Restore of the config zip: a plain file download that reports to a BackupRestoreListener.
 */
public class FileDownloadRestore extends Download {

    private BackupRestoreListener mListener;

    public void init(String url, String filePathName, int apiState, boolean isAutoReDownload) {
        init(url, filePathName, apiState, isAutoReDownload, true);
    }

    public void setOnBackupRestoreEventListener(BackupRestoreListener listener) {
        mListener = listener;
    }

    @Override
    protected void onFinish() {
        // The base end handling runs first, and only then is the listener told of success.
        super.onFinish();
        if (mListener != null) {
            mListener.onSuccess(EventType.RESTORE);
        }
    }

    @Override
    protected void onError() {
        super.onError();
        if (mListener != null) {
            mListener.onError(EventType.RESTORE);
        }
    }
}
