/*
 * Downloads one cartoon chapter's header file and reports the outcome to a DownloadListener and,
 * if set, a waiting CartoonDownloadQueue. startDownload first checks for an existing local file,
 * unless the chapter is in CartoonHeadManager's pendingIds. With a request URL it hands the work
 * to AutoOrderManager; otherwise it downloads directly. A later onCheckResult call supplies the
 * go-ahead for downloadFile, which uses the url from setUrl and writes to a temporary file that is
 * renamed on completion. setListener must be called before any outcome, since every outcome calls
 * the listener without a null check.
 */
package com.torbedor.iReader.cartoon.download;

import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cartoon.CartoonBookUtils;
import com.torbedor.iReader.cartoon.model.CartoonTaskInfo;
import com.torbedor.iReader.core.fee.AutoOrderManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.File;

/**
 * 单一任务
 */
public class CartoonDownloadTask {

    /**
     * Carries bookId, chapterIndex, type and filePath; filePath is both the download destination
     * and the task's key in CartoonHeadManager.
     */
    protected CartoonTaskInfo info;
    /**
     * Request handed to AutoOrderManager by startDownload, unlike url below, which is the direct
     * file address set later through setUrl.
     */
    private String requestUrl;
    private HttpChannel channel;
    private String url;
    private DownloadListener listener;
    /**
     * Optional queue blocked on this task; notifyWaiter sets its done and result fields and wakes
     * it.
     */
    private CartoonDownloadQueue waiter;
    /**
     * Partial data goes to filePath plus this suffix, so a file at filePath itself is only ever a
     * renamed, finished download.
     */
    private static final String TMP_SUFFIX = ".th";

    public CartoonDownloadTask(String url, CartoonTaskInfo info) {
        this.requestUrl = url;
        this.info = info;
    }

    private void onFileReady(String filePath) {
        notifyWaiter(true);
        listener.onEvent(DownloadListener.EVENT_LOADED, info);
    }

    private void downloadFile() {
        // 先检查本地文件，本地已存在则返回成功
        if (!CartoonHeadManager.getInstance().pendingIds.contains(this.info.chapterIndex) && !checkLocalFile()) {
            return;
        }
        // With no url from setUrl there is nothing to fetch, so the task fails.
        if (TextUtils.isEmpty(url)) {
            notifyFailed();
            return;
        }
        // Clearing the pending mark makes the next attempt for this chapter check the local file
        // first.
        CartoonHeadManager.getInstance().pendingIds.remove(this.info.chapterIndex);
        channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int eventCode, Object obj) {
                switch (eventCode) {
                    // On event code 7 the temp file is renamed onto filePath; if no temp file
                    // exists, nothing is reported.
                    case 7:
                        if (FILE.isExist(getFilePath() + TMP_SUFFIX)) {
                            if (FILE.rename(getFilePath() + TMP_SUFFIX, getFilePath())) {
                                onFileReady(getFilePath());
                            } else {
                                notifyFailed();
                            }
                        }
                        break;
                    case 0:
                        notifyFailed();
                        break;
                }
            }
        });
        // Asynchronous: the result arrives later through the listener above.
        channel.getUrlFile(url, getFilePath() + TMP_SUFFIX);
    }

    private void notifyFailed() {
        notifyWaiter(false);
        listener.onEvent(DownloadListener.EVENT_ERROR, info);
    }

    /**
     * Returns false when the file already exists, after reporting it loaded, so true means the
     * download is still needed.
     */
    private boolean checkLocalFile() {
        if (FILE.isExist(this.info.filePath)) {
            onFileReady(this.info.filePath);
            return false;
        }
        return true;
    }

    /**
     * True continues with the direct download; false fails the task at once.
     */
    protected void onCheckResult(boolean success) {
        if (success) {
            downloadFile();
        } else {
            notifyFailed();
        }
    }

    protected void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The argument is true when the file is ready and false on failure or cancel; it is stored in
     * waiter.result.
     */
    public void notifyWaiter(boolean err) {
        if (waiter != null) {
            synchronized (waiter) {
                waiter.done = true;
                waiter.result = err;
                waiter.notifyAll();
            }
        }
    }

    protected void startDownload() {
        // 先检查本地文件，本地已存在则返回成功
        if (!CartoonHeadManager.getInstance().pendingIds.contains(this.info.chapterIndex) && !checkLocalFile()) {
            return;
        }
        if (!TextUtils.isEmpty(requestUrl)) {
            if (CartoonBookUtils.isSpecialPageType(this.info.type)) {
                // 显示开启进度条
                CartoonBookUtils.showFeeOpeningProgress(getFilePath());
            }
            // bid stays 0 when bookId is not numeric, which selects save_assets=0.
            int bid = 0;
            try {
                bid = Integer.parseInt(this.info.bookId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // For example bookId "123" on an auto-order book rewrites the request with
            // save_assets=1.
            if (bid != 0 && AutoOrderManager.isAutoOrderBook(bid)) {
                requestUrl = URL.replaceUrlParam(requestUrl, "save_assets", "1");
            } else {
                requestUrl = URL.replaceUrlParam(requestUrl, "save_assets", "0");
            }
            // The file path is passed along as the destination for this request.
            AutoOrderManager.getInstance().addTask(requestUrl, getFilePath(), this.info.type);
        } else {
            downloadFile();
        }
    }

    public void setWaiter(CartoonDownloadQueue waiter) {
        this.waiter = waiter;
    }

    /**
     * Stops any running transfer, deletes the partial temp file, then reports cancellation to the
     * waiter and listener.
     */
    protected void cancel() {
        if (channel != null) {
            channel.cancel();
        }
        FILE.deleteFileSafe(new File(getFilePath() + TMP_SUFFIX));
        notifyWaiter(false);
        listener.onEvent(DownloadListener.EVENT_CANCELED, info);
    }

    public String getFilePath() {
        return info.filePath;
    }
}
