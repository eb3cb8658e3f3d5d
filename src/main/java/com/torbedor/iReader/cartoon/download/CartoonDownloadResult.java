/*
 * Carries one outcome back to the reader. The first constructor sets chapter download info and
 * leaves the page id and bitmap unset; the second sets a decoded page bitmap and leaves mInfo
 * null.
 */
package com.torbedor.iReader.cartoon.download;

import android.graphics.Bitmap;

import com.torbedor.iReader.core.download.DOWNLOAD_INFO;

/**
 * 下载或解码结果：章节下载事件（910003-910006）带下载信息，页面图片（910007）带位图
 */
public class CartoonDownloadResult {
    public String mCartoonId;
    public int mPaintId;
    public int mPageId;
    public Bitmap mBitmap;
    public DOWNLOAD_INFO mInfo;

    public CartoonDownloadResult(String cartoonId, int paintId, DOWNLOAD_INFO info) {
        this.mCartoonId = cartoonId;
        this.mPaintId = paintId;
        this.mInfo = info;
    }

    public CartoonDownloadResult(String cartoonId, int paintId, int pageId, Bitmap bitmap) {
        this.mCartoonId = cartoonId;
        this.mPaintId = paintId;
        this.mPageId = pageId;
        this.mBitmap = bitmap;
    }
}
