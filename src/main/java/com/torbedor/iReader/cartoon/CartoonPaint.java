/*
 * Holds one chapter's id, name, size and free and bought flags, and hands it to the batch download
 * code through the DownloadData getters, which map the cartoon id to the book id and the chapter
 * number to the chapter id.
 */
package com.torbedor.iReader.cartoon;

import com.torbedor.iReader.batch.model.DownloadData;
import com.torbedor.iReader.tools.FILE;

/**
 * 漫画的一章（话）：目录与批量下载列表的一项
 */
public class CartoonPaint extends DownloadData {
    public String mCartoonId;
    public int mPaintId;
    public String mPaintName;
    /** 章节文件大小（字节） */
    public int mSize;
    public boolean isFree;
    public boolean isBuy;

    public CartoonPaint(String cartoonId, int paintId, String paintName, int size) {
        this.mCartoonId = cartoonId;
        this.mPaintId = paintId;
        this.mPaintName = paintName;
        this.mSize = size;
    }

    /** 章节文件已下载到本地 */
    public boolean isDownloaded() {
        // Checks the disk on every call, so the answer follows downloads and deletions without any
        // cached state.
        return FILE.isExist(CartoonHelper.getChapterFilePath(mCartoonId, mPaintId));
    }

    @Override
    public String getBookId() {
        return mCartoonId;
    }

    @Override
    public int getChapterId() {
        return mPaintId;
    }

    @Override
    public int getType() {
        return 28;
    }

    @Override
    public String getTitle() {
        return mPaintName;
    }
}
