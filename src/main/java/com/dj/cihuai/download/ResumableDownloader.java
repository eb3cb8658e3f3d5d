/*
 * Downloads a URL to a local file through a NetChannel and lets a reader pull bytes from that file
 * while the download is still running. configure must run before start so that url and the paths
 * are set. start() builds a fresh channel and adds a Range header when setRange was called,
 * resuming after the bytes already in the temp file. eventListener then rejects non-video
 * responses and, on finish, renames the temp file to the final path. read() reopens whichever file
 * is ready, final path first, and polls once a second until data appears or finished is set.
 */
package com.dj.cihuai.download;

import android.text.TextUtils;

import com.dj.cihuai.task.DownloadTask;
import com.dj.cihuai.util.FileUtils;
import com.dj.cihuai.FileReadableChecker.RangeDownloadable;
import com.dj.cihuai.http.NetChannel;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.INetWork;
import com.torbedor.net.OnHttpEventListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ResumableDownloader implements Downloader, RangeDownloadable {
    private int rangeStart;
    private int rangeEnd;
    private String url;
    private Map<String, String> headers;
    private String localPath;
    /**
     * When true, data goes to tempPath (localPath plus ".tmp") and is renamed to localPath only
     * after a completed download; otherwise it is written to localPath directly.
     */
    private boolean useTempFile;
    private String tempPath;
    /**
     * Set on error, completion or close; once it is true, an empty read() returns -1 instead of
     * waiting.
     */
    private boolean finished;
    private INetWork netWork;
    private Map<String, Object> extras;
    private NetChannel channel;
    /**
     * True once setRange ran; it enables the Range header and keeps resetChannel from deleting a
     * partial temp file.
     */
    private boolean rangeSet;
    private FileInputStream inputStream;
    /**
     * Set when the response headers lack a video content type; an empty read() then throws instead
     * of waiting.
     */
    private boolean videoCheckFailed;
    private Object lock = new Object();

    public ResumableDownloader(INetWork netWork) {
        this.netWork = netWork;
        headers = new HashMap<>();
        extras = new HashMap<>();
    }

    private void onDownloadError() {
        markFinished();
    }

    private void markFinished() {
        finished = true;
    }

    /**
     * Event codes come from the channel; only 0, 10, 7 and 8 are handled and any other code is
     * ignored.
     */
    private OnHttpEventListener eventListener = new OnHttpEventListener() {
        @Override
        public void onHttpEvent(AbsHttpChannel channel, int event, Object msg) {
            switch (event) {
                case 0: // download error
                    onDownloadError();
                    break;

                case 10: // response headers
                    // When isLocaltionStatus() reports true, the headers are passed over without
                    // the content-type check.
                    if (channel.isLocaltionStatus()) {
                        break;
                    }
                    HashMap<String, String> headers = (HashMap<String, String>) msg;
                    String contentType = headers.get("content-type");
                    // Example: "video/mp4" passes, while a missing header or "text/html" sets
                    // videoCheckFailed and cancels the channel, so the next empty read throws.
                    if (!TextUtils.isEmpty(contentType) && contentType.contains("video")) {
                        break;
                    }
                    videoCheckFailed = true;
                    channel.cancel();
                    break;

                case 7: // download finished
                    commitDownload();
                    break;

                case 8:
                    onEventReserved();
                    break;
            }
        }
    };

    private void onEventReserved() {
    }

    private void resetChannel() {
        // Without a range the download restarts from zero, so a leftover temp file is removed;
        // with a range it is kept so start() can resume after its length.
        if (!rangeSet && useTempFile) {
            FileUtils.delete(tempPath);
        }
        // Any previous channel is cancelled before a new one replaces it, so only one channel is
        // active.
        if (channel != null) {
            channel.cancel();
            channel = null;
        }
        channel = new NetChannel(netWork);
        channel.setOnHttpEventListener(eventListener);
    }

    private void commitDownload() {
        // finished is set first so that a waiting read() stops polling whether or not the rename
        // below happens.
        markFinished();
        // A temp file that FileUtils.isFileReady rejects is treated as a failed download and is
        // not renamed.
        if (useTempFile && !FileUtils.isFileReady(tempPath)) {
            onDownloadError();
            return;
        }
        if (useTempFile) {
            FileUtils.renameFile(tempPath, localPath);
        }
    }

    @Override
    public void cancel() {
        // Unlike stopChannel and pause, this also asks the channel to delete its file.
        if (channel != null) {
            channel.cancel();
            channel.deleteFile();
        }
    }

    @Override
    public void stopChannel() {
        if (channel != null) {
            channel.cancel();
        }
    }

    @Override
    public void setRange(int start, int endPosition) {
        // Only takes effect if called before start; an end of 0 produces an open-ended Range
        // header.
        rangeSet = true;
        rangeStart = start;
        rangeEnd = endPosition;
    }

    public void configure(String url, String path, boolean useTempFile) {
        this.url = url;
        this.localPath = path;
        this.useTempFile = useTempFile;
        if (useTempFile) {
            tempPath = path + ".tmp";
        }
    }

    public String getTempPath() {
        return tempPath;
    }

    @Override
    public Object getExtra(String key) {
        return extras.get(key);
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public void close() {
        if (channel != null) {
            channel.cancel();
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Marking finished makes a waiting read() return -1 instead of sleeping again.
        markFinished();
    }

    @Override
    public void setExtras(HashMap<String, Object> extras) {
        this.extras = extras;
    }

    @Override
    public void pause() {
        if (channel != null) {
            channel.cancel();
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // The stream is reopened on every call and skipped to offset, so offset is an absolute
        // file position, and up to length bytes go into buffer starting at index 0.
        int read = 0;
        String finalPath = null;
        // The final file is checked before the temp file, so after the rename, reads continue at
        // the same positions in localPath.
        if (FileUtils.isFileReady(localPath)) {
            finalPath = localPath;
        } else if (FileUtils.isFileReady(tempPath)) {
            finalPath = tempPath;
        }
        if (finalPath != null) {
            boolean bSkip = false;
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            inputStream = new FileInputStream(finalPath);
            // If the file is not yet longer than offset, or skip falls short, nothing is read and
            // read stays 0.
            if (inputStream.available() > offset) {
                bSkip = (offset == inputStream.skip(offset));
            }
            if (bSkip) {
                read = inputStream.read(buffer, 0, length);
            }
            if (read == -1 && finalPath.equals(localPath)) {
                read = -1;
            }
        }
        // An empty read sleeps for one second and returns 0 while the download is live. Example:
        // offset 4096 on a 4096-byte temp file returns 0 after the sleep, or -1 once finished is
        // set.
        if (read == 0 || read == -1) {
            if (videoCheckFailed) {
                throw new IOException("video content-type err");
            }
            if (finished) {
                return -1;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return read;
    }

    @Override
    public void start() {
        resetChannel();
        // Example: rangeStart 1000, rangeEnd 5000 and a 2000-byte temp file give alreadyDownload
        // 3000 and the header "bytes=3000-5000". A temp file of 4000 bytes or more gives at least
        // 5000, so the file is deleted and the request starts again at 1000.
        if (rangeSet) {
            int start = rangeStart;
            int end = rangeEnd;
            if (useTempFile && FileUtils.isFileReady(tempPath)) {
                int alreadyDownload = rangeStart + (int) FileUtils.getFileLength(tempPath);
                if (alreadyDownload >= end) {
                    FileUtils.delete(tempPath);
                } else {
                    start = alreadyDownload;
                }
            }
            String rangeStr = "bytes=" + start + "-";
            if (end != 0) {
                rangeStr += end;
            }
            channel.setRequestProperty("Range", rangeStr);
        }
        try {
            // The target file is created before the request; if it cannot be created, the thrown
            // IOException becomes a download error.
            File file = new File(useTempFile ? tempPath : localPath);
            boolean ready = file.exists();
            if (!ready) {
                ready = file.createNewFile();
            }
            if (ready) {
                // The channel receives the original range bounds, while the Range header above may
                // start later.
                channel.setFileContinueBaseRange(rangeStart, rangeEnd);
                channel.getUrlFileContinue(url, useTempFile ? tempPath : localPath);
            } else {
                throw new IOException();
            }
        } catch (Exception e) {
            onDownloadError();
        }
    }
}
