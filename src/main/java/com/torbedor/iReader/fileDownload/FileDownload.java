/*
 * Runs one file download on the Download base, using the entry's DOWNLOAD_INFO as its state. On
 * start, data, pause, finish and error it posts the entry to the current page, and for the update
 * package it also refreshes the update popup. Start, finish and error also save the manager's
 * list. When a download finishes or fails, the manager may start the next waiting task, and a
 * finished file may be installed.
 */
package com.torbedor.iReader.fileDownload;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.core.softUpdate.SoftUpdateManager;
import com.torbedor.iReader.tools.APK;

/**
 * Download of one FileDownloadInfor entry. Its state object is the entry's mDownload_INFO, so the
 * lists see the progress directly. Every change is saved and posted to the current page
 * (FileDownloadManager.MSG_FILE_DOWNLOAD_STATE); the app's update package also refreshes the
 * update popup and is installed when done.
 */
public class FileDownload extends Download {

    public FileDownloadInfor mFileProperty;

    public FileDownload(FileDownloadInfor infor) {
        mFileProperty = infor;
        init(infor.mDownload_INFO);
        // When the state carries no URL, the entry's own URL fills it, so the transfer has an
        // address.
        if (infor.mDownload_INFO.downloadUrl == null) {
            infor.mDownload_INFO.downloadUrl = infor.mDownloadURL;
        }
    }

    private boolean isUpdateTask() {
        return mFileProperty.mFileInforExt != null && mFileProperty.mFileInforExt.isUpdateTask();
    }

    private void notifyState() {
        APP.sendMessage(FileDownloadManager.MSG_FILE_DOWNLOAD_STATE, mFileProperty);
        if (isUpdateTask()) {
            SoftUpdateManager.notifyPopupStatus(mFileProperty);
        }
    }

    @Override
    public void save() {
        FileDownloadManager.getInstance().saveTask(mDownloadInfo.filePathName);
    }

    @Override
    protected void onStart() {
        mFileProperty.mStartDownloadTime = System.currentTimeMillis();
        save();
        notifyState();
    }

    @Override
    protected void onRecv() {
        super.onRecv();
        notifyState();
    }

    @Override
    public void pause() {
        super.pause();
        notifyState();
    }

    @Override
    protected void onFinish() {
        save();
        super.onFinish();
        notifyState();
        if (isUpdateTask()) {
            // The update package is installed as a patch when its param "isDiffUpdate" is the
            // string "true", and as a full APK otherwise.
            if ("true".equals(mFileProperty.mFileInforExt.get("isDiffUpdate"))) {
                SoftUpdateManager.applyPatchAndInstall(APP.getAppContext());
            } else {
                SoftUpdateManager.installDownloadedApk(APP.getAppContext());
            }
        } else if (mFileProperty.mType == 6 && mFileProperty.mFileInforExt != null
                && mFileProperty.mFileInforExt.mInstallOnFinish && mFileProperty.mIsUserStart) {
            // A plain APK (type 6) installs only when its ext asks for it and the user started the
            // download.
            APK.install(APP.getAppContext(), mDownloadInfo.filePathName);
        }
        // Finishing frees a running slot, so a waiting task can start.
        FileDownloadManager.getInstance().startNextWaiting();
    }

    @Override
    protected void onError() {
        save();
        super.onError();
        notifyState();
        FileDownloadManager.getInstance().startNextWaiting();
    }
}
