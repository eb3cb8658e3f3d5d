/*
 * Bundles a chapter's download source with one DOWNLOAD_INFO, which CartoonDownloadQueue uses for
 * both the target path and the chapter's status.
 */
package com.torbedor.iReader.cartoon.download;

import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;

/**
 * 一章的批量下载任务：章节文件下到 {@link CartoonHelper#getChapterFilePath}。
 * sortKey 决定任务列表里的先后（越小越前）。
 */
public class CartoonPaintTasker {
    public String cartoonId;
    public int paintId;
    public String downloadUrl;
    public String extra;
    public int sortKey;
    private final DOWNLOAD_INFO info;

    public CartoonPaintTasker(String cartoonId, int paintId, String downloadUrl) {
        this(cartoonId, paintId, downloadUrl, null);
    }

    public CartoonPaintTasker(String cartoonId, int paintId, String downloadUrl, String extra) {
        this.cartoonId = cartoonId;
        this.paintId = paintId;
        this.downloadUrl = downloadUrl;
        this.extra = extra;
        // The sort order defaults to the chapter number; for example, chapter 12 sorts before
        // chapter 30 unless sortKey is changed.
        this.sortKey = paintId;
        // The target path is computed once here, so changing cartoonId, paintId or downloadUrl
        // later does not move the download.
        this.info = new DOWNLOAD_INFO(downloadUrl, CartoonHelper.getChapterFilePath(cartoonId, paintId), 0, false, false);
    }

    public DOWNLOAD_INFO getInfo() {
        return info;
    }
}
