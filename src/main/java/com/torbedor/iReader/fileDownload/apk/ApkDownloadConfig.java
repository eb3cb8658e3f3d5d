package com.torbedor.iReader.fileDownload.apk;

import android.app.Activity;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.tools.FILE;

import java.util.ArrayList;

/**
 * APK downloads of the download manager (type 6).
 */
public class ApkDownloadConfig {

    public static final int TYPE_APK = 6;

    /** the "downloading on Wi-Fi" banner of the font page is shown once a launch */
    public static boolean showWifiTip = true;

    /** Starts the APK's download, or installs it when it is already complete. */
    public static void startApkDownload(Activity activity, FileDownloadInfor infor) {
        if (infor == null) {
            return;
        }
        FileDownloadInfor old = FileDownloadManager.getInstance().getProperty(infor.getFilePath());
        if (old != null && old.mDownload_INFO.downloadStatus == 4 && FILE.isExist(old.getFilePath())) {
            com.torbedor.iReader.tools.APK.install(activity, old.getFilePath());
            return;
        }
        if (old != null && old.mDownload_INFO.downloadStatus == 1) {
            APP.showToast(R.string.update_downloading_msg);
            return;
        }
        infor.mDownload_INFO.downloadStatus = 0;
        FileDownloadManager.getInstance().add(infor);
        FileDownloadManager.getInstance().start(infor.getFilePath());
    }

    /** At launch: APK tasks that were running are paused, so none runs without being asked. */
    public static void resetDownloadState() {
        ArrayList<FileDownloadInfor> list = FileDownloadManager.getInstance().getFilePropertys(TYPE_APK);
        for (FileDownloadInfor infor : list) {
            int status = infor.mDownload_INFO.downloadStatus;
            if (status == 1 || status == 3) {
                infor.mDownload_INFO.downloadStatus = 2;
                FileDownloadManager.getInstance().saveTask(infor.getFilePath());
            }
        }
        showWifiTip = true;
    }

    /** At launch: finished APK entries whose file is gone (installed and cleaned up) leave the list. */
    public static void clearInstallState() {
        ArrayList<FileDownloadInfor> list = FileDownloadManager.getInstance().getFilePropertys(TYPE_APK);
        for (FileDownloadInfor infor : list) {
            if (infor.mDownload_INFO.downloadStatus == 4 && !FILE.isExist(infor.getFilePath())) {
                FileDownloadManager.getInstance().removeTask(infor.getFilePath());
            }
        }
    }
}
