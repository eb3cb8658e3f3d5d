/*
 * Plain fields of a stored episode, with no logic. The getter returns mDuration unchanged.
 */
package com.torbedor.iReader.voice.entity;

/**
 * 旧版本地存的有声书一集（迁移用）
 */
public class MediaChapterItem {
    public int mChapterId;
    public String mChapterName;
    public boolean mIsFree;
    /** 文件大小（字节） */
    public long mSize;
    /** 时长（毫秒） */
    public int mDuration;

    public int getDuration() {
        return mDuration;
    }
}
