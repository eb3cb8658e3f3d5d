/*
 * Pairs a target file path with the downloader that writes it. DownloadManager files the task
 * under that path.
 */
package com.dj.cihuai.task;

import com.dj.cihuai.download.ResumableDownloader;

/**
 * 一个写到本地文件的分段下载
 */
public class DownloadTask {

    private final String mPath;
    private final ResumableDownloader mDownloader;

    public DownloadTask(String path, ResumableDownloader downloader) {
        mPath = path;
        mDownloader = downloader;
    }

    public String getPath() {
        return mPath;
    }

    public ResumableDownloader getDownloader() {
        return mDownloader;
    }
}
