/*
 * Plain holder passed along with a chapter download. The constructor copies its four arguments and
 * seeds loadingState from chapterIndex, so both fields name the same chapter until one is
 * reassigned.
 */
package com.torbedor.iReader.cartoon.model;

/**
 * 一个章节文件的下载任务：属于哪本漫画、第几章、存到哪里；type 为章节的收费类型
 */
public class CartoonTaskInfo {
    public String bookId;
    public int chapterIndex;
    public String filePath;
    public int type;
    /** 结果到来时要刷新加载状态的章节，即本任务的章节 */
    public int loadingState;

    public CartoonTaskInfo(String bookId, int chapterIndex, String filePath, int type) {
        this.bookId = bookId;
        this.chapterIndex = chapterIndex;
        this.filePath = filePath;
        this.type = type;
        this.loadingState = chapterIndex;
    }
}
