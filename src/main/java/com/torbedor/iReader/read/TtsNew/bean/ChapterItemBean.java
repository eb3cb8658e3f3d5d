/*
 * Copies the fields the chapter list needs out of a ChapterItem and adds the row's tree and
 * playback flags, so the list can draw rows without keeping the parser item.
 */
package com.torbedor.iReader.read.TtsNew.bean;

import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.SerialEpubChapterItem;

/**
 * 听书页目录里的一行：章节和它在列表里的展开、播放状态
 */
public class ChapterItemBean {
    public int mId;
    public String mName;
    /** 层级，1 为卷或一级章节 */
    public int mLevel;
    /** 章节内容缺失（要下载） */
    public boolean mMissing;
    /** 连载 epub 的章节（进度按章节号算） */
    public boolean isSerializeEpub;
    public boolean hasChildren;
    public boolean isExpand;
    public boolean isPlaying;

    public ChapterItemBean(ChapterItem item, boolean hasChildren, boolean isExpand, boolean isPlaying) {
        this.mId = item.getId();
        this.mName = item.mName;
        this.mLevel = item.mLevel;
        this.mMissing = item.mMissing;
        // Set by the item's runtime class, so it is true only for SerialEpubChapterItem instances.
        this.isSerializeEpub = item instanceof SerialEpubChapterItem;
        this.hasChildren = hasChildren;
        this.isExpand = isExpand;
        this.isPlaying = isPlaying;
    }
}
