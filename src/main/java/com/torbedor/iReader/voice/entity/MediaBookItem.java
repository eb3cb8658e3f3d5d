/*
 * Plain fields of a stored album record, with no logic. Unset values stay at 0 and null.
 */
package com.torbedor.iReader.voice.entity;

/**
 * 旧版本地存的有声书专辑信息（迁移用）
 */
public class MediaBookItem {
    public int mBookId;
    public String mBookName;
    public String mAuthor;
    /** 主播 */
    public String mPlayer;
    public String mPicUrl;
    public int mChapterCount;
    public int mFreeChapterNum;
    /** 已下载的集数和占用空间（字节） */
    public int count;
    public long storageSpace;
}
