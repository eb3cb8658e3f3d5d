/*
 * Runs one file download over HttpChannel and reports progress, completion, errors, pause and
 * cancel to registered listeners. start cancels any running channel, sets status 1 and asks the
 * channel to continue the transfer into the tmp file. Header, receive, finish and error events
 * from the channel then update mDownloadInfo and drive a shared 500 ms progress timer; on finish
 * the tmp file is renamed to the target path. pause, waiting, cancel and reStart stop the channel
 * under the object's lock before changing the status. Subclasses can override save and the on
 * hooks; the base hooks forward to the listeners.
 */
package com.torbedor.iReader.core.download;

import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.DATA_ON_RECV;
import com.torbedor.net.HTTP;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * One file download over HttpChannel. The data goes to "<path>.tmp", which a later start resumes
 * with a Range request, and is renamed to the path when complete. Subclasses hook onRecv, onFinish
 * and onError; outside code listens through addDownloadListener.
 */
public class Download {

    public interface DownloadListener {
        void onRecv(DOWNLOAD_INFO downloadInfo);

        void onError(String errorMsg);

        void onFinish();

        void onCancel();

        void onPause();
    }

    private static final String TAG = "Download";
    private static final long PROGRESS_PERIOD_MS = 500;

    /**
     * A single daemon thread runs the progress ticks of every download, so a slow listener delays
     * the other tasks, and the thread does not keep the JVM alive.
     */
    private static final ScheduledExecutorService PROGRESS_TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "download-progress");
        t.setDaemon(true);
        return t;
    });

    public DOWNLOAD_INFO mDownloadInfo = new DOWNLOAD_INFO();

    protected HashMap<String, Object> mParamsMap;
    protected String mErrorMsg;

    private volatile HttpChannel mHttpChannel;
    private ScheduledFuture<?> mProgressFuture;
    /**
     * The copy-on-write list lets the timer thread and channel callbacks iterate over listeners
     * while others are being added or removed.
     */
    private final List<DownloadListener> mListeners = new CopyOnWriteArrayList<>();

    public void init(String url, String filePathName, int apiState, boolean isAutoReDownload, boolean isIgnoreNet3G) {
        mDownloadInfo = new DOWNLOAD_INFO(url, filePathName, apiState, isAutoReDownload, isIgnoreNet3G);
        // The size of an existing tmp file becomes the starting count, so a partly downloaded task
        // shows its progress before start is called.
        mDownloadInfo.setCurrSize((int) FILE.getSize(mDownloadInfo.mTmpFilePath));
    }

    public void init(DOWNLOAD_INFO info) {
        mDownloadInfo = info;
        // Info restored without a tmp path gets the same "<path>.tmp" name that the DOWNLOAD_INFO
        // constructor builds.
        if (info.mTmpFilePath == null && info.filePathName != null) {
            info.mTmpFilePath = info.filePathName + DOWNLOAD_INFO.TMP_POSTFIX;
        }
    }

    public void addDownloadListener(DownloadListener listener) {
        // Adding the same listener twice registers it once.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeDownloadListener(DownloadListener listener) {
        mListeners.remove(listener);
    }

    public void setParamsMap(HashMap<String, Object> map) {
        mParamsMap = map;
    }

    public Object getParamByKey(String key) {
        return mParamsMap == null ? null : mParamsMap.get(key);
    }

    public void setURL(String url) {
        mDownloadInfo.downloadUrl = url;
    }

    public String getURL() {
        return mDownloadInfo.downloadUrl;
    }

    public void setDownloadStatus(int status) {
        mDownloadInfo.downloadStatus = status;
    }

    /**
     * Starts or resumes the transfer. A task without a URL or path fails at once.
     */
    public void start() {
        if (startTransfer()) {
            onStart();
        } else {
            // With no URL or path, listeners get onError with "no url" and the status is left at
            // 0.
            onError();
        }
    }

    /** false when there is nothing to fetch */
    private synchronized boolean startTransfer() {
        // Any previous channel is cancelled first, so calling start twice does not run two
        // transfers into the same tmp file.
        stopChannel();
        if (mDownloadInfo.downloadUrl == null || mDownloadInfo.downloadUrl.length() == 0
                || mDownloadInfo.filePathName == null) {
            mErrorMsg = "no url";
            mDownloadInfo.downloadStatus = 0;
            return false;
        }
        mDownloadInfo.downloadStatus = 1;
        FILE.createDirWithFile(mDownloadInfo.filePathName);
        final HttpChannel channel = new HttpChannel();
        mHttpChannel = channel;
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel c, int event, Object data) {
                // Events from a channel that has since been stopped or replaced are dropped;
                // without this check a cancelled request could still finish or fail the task.
                if (c != mHttpChannel) {
                    return;
                }
                switch (event) {
                    case HTTP.EVENT_ON_HEADER:
                        // a resumed request is answered with 206 and "bytes a-b/total"
                        String range = ((java.util.Map<?, ?>) data).get("content-range") == null ? null
                                : String.valueOf(((java.util.Map<?, ?>) data).get("content-range"));
                        // For example "bytes 1000-4999/5000" gives a total of 5000 and marks the
                        // response as ranged; an unreadable total keeps the old size but still
                        // counts as ranged.
                        int slash = range == null ? -1 : range.lastIndexOf('/');
                        if (slash > 0) {
                            try {
                                mDownloadInfo.fileTotalSize = Integer.parseInt(range.substring(slash + 1).trim());
                            } catch (NumberFormatException ignored) {
                            }
                            mRanged = true;
                        } else {
                            mRanged = false;
                        }
                        break;
                    case HTTP.EVENT_ON_RECV:
                        int length = ((DATA_ON_RECV) data).contentLength;
                        // On a plain response the content length is the whole file. On a ranged
                        // one it would be only the remaining bytes, for example 4000 of 5000, so
                        // it is not used.
                        if (!mRanged && length > 0) {
                            mDownloadInfo.fileTotalSize = length;
                        }
                        // Each receive event restarts the timer, which fires at once and then
                        // every 500 ms.
                        startProgressTimer();
                        break;
                    case HTTP.EVENT_ON_FINISH_FILE:
                        stopProgressTimer();
                        // Clearing the field before renaming means a later stopChannel does not
                        // cancel a channel that has already finished.
                        mHttpChannel = null;
                        finishFile();
                        break;
                    case HTTP.EVENT_ON_ERROR:
                        stopProgressTimer();
                        mHttpChannel = null;
                        mErrorMsg = String.valueOf(data);
                        LOG.E(TAG, mDownloadInfo.downloadUrl + " : " + mErrorMsg);
                        // Only a task that is still running reports the error and drops to paused;
                        // the size is re-read from disk so a later start resumes from the right
                        // byte.
                        if (mDownloadInfo.downloadStatus == 1) {
                            // a cut transfer stays paused, so a later start resumes it
                            mDownloadInfo.downloadStatus = 2;
                            mDownloadInfo.setCurrSize((int) FILE.getSize(mDownloadInfo.mTmpFilePath));
                            onError();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        channel.getUrlFileContinue(mDownloadInfo.downloadUrl, mDownloadInfo.mTmpFilePath);
        return true;
    }

    private volatile boolean mRanged;

    private void finishFile() {
        File tmp = new File(mDownloadInfo.mTmpFilePath);
        File dest = new File(mDownloadInfo.filePathName);
        // Any older copy at the target path is removed so that the rename does not collide with
        // it.
        if (dest.exists()) {
            dest.delete();
        }
        if (!tmp.renameTo(dest)) {
            mErrorMsg = "rename failed";
            // Status 2 keeps the tmp file, so a later start can try again.
            mDownloadInfo.downloadStatus = 2;
            onError();
            return;
        }
        // Both counts become the final file length, so progress reads 1 after a successful finish.
        int size = (int) dest.length();
        mDownloadInfo.fileTotalSize = size;
        mDownloadInfo.setCurrSize(size);
        mDownloadInfo.downloadStatus = 4;
        onFinish();
    }

    private void startProgressTimer() {
        stopProgressTimer();
        mProgressFuture = PROGRESS_TIMER.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Ticks that fire after a pause, cancel or finish report nothing.
                if (mDownloadInfo.downloadStatus != 1) {
                    return;
                }
                mDownloadInfo.setCurrSize((int) FILE.getSize(mDownloadInfo.mTmpFilePath));
                onRecv();
            }
        }, 0, PROGRESS_PERIOD_MS, TimeUnit.MILLISECONDS);
    }

    private void stopProgressTimer() {
        if (mProgressFuture != null) {
            // cancel(false) lets a tick that is already running complete instead of interrupting
            // it.
            mProgressFuture.cancel(false);
            mProgressFuture = null;
        }
    }

    private void stopChannel() {
        stopProgressTimer();
        HttpChannel channel = mHttpChannel;
        mHttpChannel = null;
        if (channel != null) {
            channel.cancel();
        }
    }

    /** Keeps the tmp file, so start resumes where the transfer stopped. */
    public void pause() {
        synchronized (this) {
            stopChannel();
            mDownloadInfo.downloadStatus = 2;
            // The count is taken from the tmp file on disk, so progress after a pause matches what
            // a resume will continue from.
            mDownloadInfo.setCurrSize((int) FILE.getSize(mDownloadInfo.mTmpFilePath));
        }
        // save and the listeners run after the lock is released.
        save();
        for (DownloadListener l : mListeners) {
            l.onPause();
        }
    }

    public void waiting() {
        synchronized (this) {
            stopChannel();
            mDownloadInfo.downloadStatus = 3;
        }
        save();
    }

    /** Stops the transfer; the tmp file stays. */
    public void cancel() {
        synchronized (this) {
            stopChannel();
            // A finished task keeps status 4, and any other task goes back to 0; listeners get
            // onCancel in both cases.
            if (mDownloadInfo.downloadStatus != 4) {
                mDownloadInfo.downloadStatus = 0;
            }
        }
        for (DownloadListener l : mListeners) {
            l.onCancel();
        }
    }

    /** Stops the transfer and throws away what it got. */
    public void cancelDownload() {
        cancel();
        // The tmp file is deleted after onCancel has reached the listeners, so they still see the
        // old size.
        FILE.delete(mDownloadInfo.mTmpFilePath);
        mDownloadInfo.setCurrSize(0);
    }

    /** Starts over from byte 0. */
    public void reStart() {
        synchronized (this) {
            stopChannel();
            FILE.delete(mDownloadInfo.mTmpFilePath);
            // reset clears the status and sizes, so the following start sends a fresh request from
            // byte 0.
            mDownloadInfo.reset();
        }
        start();
    }

    /** The owner is done with a finished task. */
    public void finish() {
        stopChannel();
        // After the listeners are cleared, later ticks and hook calls reach no one.
        mListeners.clear();
    }

    /** Stores the task's state where its kind keeps it; nothing for a plain download. */
    public void save() {
    }

    protected void onStart() {
    }

    protected void onRecv() {
        for (DownloadListener l : mListeners) {
            l.onRecv(mDownloadInfo);
        }
    }

    protected void onFinish() {
        for (DownloadListener l : mListeners) {
            l.onFinish();
        }
    }

    protected void onError() {
        for (DownloadListener l : mListeners) {
            l.onError(mErrorMsg);
        }
    }
}
