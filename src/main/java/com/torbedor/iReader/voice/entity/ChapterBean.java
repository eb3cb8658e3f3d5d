/*
 * Serializable carrier for one audiobook chapter, passed to the player and written as JSON by
 * ChapListCallback. All fields are public and set by callers.
 */
package com.torbedor.iReader.voice.entity;

import com.torbedor.iReader.voice.down.DownloadStatus;

import java.io.Serializable;

/**
 * 有声书的一章：所属专辑、播放地址或本地文件、进度、收费与试听信息
 */
public class ChapterBean implements Serializable {

    /**
     * A fixed UID keeps stored instances readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    public int mBookId;
    public int mChapterId;
    /** 书的类型（如 26 有声书） */
    public int mType;
    public String mBookName;
    public String mChapterName;
    /** 下一章的 id */
    public int mNextId;

    /** 播放到的毫秒数和总时长（毫秒） */
    public int mPosition;
    public int mDuration;
    /** 缓冲进度 */
    public int mBufferingProgress;
    /** 开始播放的比例 0..1，-1 表示从存的位置接着放 */
    public float percent = -1.0f;
    /** 在当前进度上前后移动的毫秒数 */
    public int seekBy;

    /** 本地文件、在线地址和解密用的 token */
    public String mFilePath;
    public String mMediaUrl;
    public String mToken;
    public int mQuality;
    /** 文件大小 */
    public String mSize;
    /**
     * May be null. DownloadStatus defines only FINISH.
     */
    public DownloadStatus mStatus;

    /** 1 已购买 */
    public int isBuy;
    /** 1 免费章节 */
    public int isFree;
    /** 只能试听 */
    public boolean isPreview;
    public String preAudioUrl;
    public int preAudioDuration;
    /** 按免费方式播放 */
    public boolean playFree;
    /** 播放前先看网络（非 WiFi 提示） */
    public boolean checkNet;
    /** 收费章节弹付费引导 */
    public boolean needPlayFeeGuide;

    public int getBookId() {
        return mBookId;
    }

    public int getChapterId() {
        return mChapterId;
    }

    @Override
    public String toString() {
        // Identifies the chapter as bookId_chapterId, for example "ChapterBean{12_345, type=26,
        // name=...}".
        return "ChapterBean{" + mBookId + "_" + mChapterId + ", type=" + mType + ", name=" + mChapterName + "}";
    }
}
