/*
 * Holds the download state of one shelf book: task id, status code and progress fraction.
 */
package com.torbedor.iReader.bookshelf.item;

/**
 * 书架上一本书的下载状态：下载任务 id（书籍路径的 hash）、状态与进度（0~1）
 */
public class BookDownloadState {
    /** 本地书，没有下载任务 */
    public static final int STATUS_NONE = 0;

    public int downloadId;
    public int status = STATUS_NONE;
    public float progress;

    public BookDownloadState() {
    }

    /**
     * Status stays STATUS_NONE until something sets it.
     */
    public BookDownloadState(int downloadId) {
        this.downloadId = downloadId;
    }
}
