/*
 * Receives download requests from registered WebViews and turns each into an APK entry. It picks a
 * file name and a display size, and marks the entry to install when done and to show in the
 * manager. It then tells the optional listener and hands the entry to ApkDownloadConfig with the
 * current activity.
 */
package com.torbedor.iReader.fileDownload;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.fileDownload.apk.ApkDownloadConfig;

/**
 * Takes the file downloads a web page starts (an APK link) into the download manager.
 */
public class DownloadReceiver implements android.webkit.DownloadListener {

    public interface OnDownloadListener {
        void onDownloadStart(FileDownloadInfor infor);
    }

    private static final DownloadReceiver sInstance = new DownloadReceiver();

    private OnDownloadListener mListener;

    public static DownloadReceiver getInstance() {
        return sInstance;
    }

    public void setListener(OnDownloadListener listener) {
        mListener = listener;
    }

    public void registerWebView(WebView webView) {
        if (webView != null) {
            webView.setDownloadListener(this);
        }
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        String name = Uri.parse(url).getLastPathSegment();
        // A URL with no last path segment gets the hex of its hash plus ".apk" as its name.
        if (name == null || name.length() == 0) {
            name = Integer.toHexString(url.hashCode()) + ".apk";
        }
        String path = FileDownloadConfig.getDownloadFullPathFix(name);
        // Converts bytes to MiB with one decimal: 5242880 gives "5.0M". An unknown length (0 or
        // less) shows nothing.
        String size = contentLength > 0 ? String.format("%.1fM", contentLength / 1048576f) : "";
        FileDownloadInfor infor = new FileDownloadInfor(ApkDownloadConfig.TYPE_APK, path, url, "", name, size, 0.0, name, true);
        DownloadExtInfo ext = new DownloadExtInfo();
        ext.init("", "", "", 0, false, true, true);
        infor.mFileInforExt = ext;
        if (mListener != null) {
            mListener.onDownloadStart(infor);
        }
        Activity activity = APP.getCurrActivity();
        ApkDownloadConfig.startApkDownload(activity, infor);
    }
}
