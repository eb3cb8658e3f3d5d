/*
 * Plain fields read from a stored play record, with no logic.
 */
package com.torbedor.iReader.voice.entity;

/**
 * 旧版存的播放记录（JSON 文件），读一次后转成 ChapterBean
 */
public class OldPlayTask {
    public int bookId;
    public int chapterId;
    public int duration;
    public int position;
    public String bookName;
    public String chapterName;
}
