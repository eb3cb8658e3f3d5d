/*
 * A WebView base class that sends every download a page starts to an overridable method. By
 * default that method opens the URL with an ACTION_VIEW intent. Each constructor installs the
 * listener, so subclasses only override onDownloadStart.
 */
package com.torbedor.iReader.ui.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.torbedor.iReader.tools.LOG;

/**
 * WebView that hands the files a page offers for download to {@link #onDownloadStart}.
 */
public abstract class AbsDownloadWebView extends WebView {

    public AbsDownloadWebView(Context context) {
        super(context);
        initDownload();
    }

    public AbsDownloadWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDownload();
    }

    public AbsDownloadWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDownload();
    }

    private void initDownload() {
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // All five values are passed on unchanged to the overridable method.
                AbsDownloadWebView.this.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
            }
        });
    }

    /**
     * 页面发起下载：默认交给系统处理
     */
    protected void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets the view's context start the activity even when that context is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app can open the URL, the error is logged and the download is dropped.
            LOG.e(e);
        }
    }
}
