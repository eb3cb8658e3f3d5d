package com.torbedor.iReader.idea.bean;

/**
 * 划线所在段落的信息（段评定位用）
 */
public class ParagraphIdeaBean {

    /** 章节id（从 1 开始） */
    public int chapterId;
    public String chapterName;
    /** 段落id */
    public long paragraphId;
    /** 划线在段落中的偏移 */
    public int paragraphOffset;
    /** 对应的笔记id */
    public long notesId;
    /** 1 公开，2 私密 */
    public int noteType = LocalIdeaBean.NOTE_TYPE_PUBLIC;
}
