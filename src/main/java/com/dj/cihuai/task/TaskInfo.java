/*
 * Holds the book id and chapter index that a task callback refers to. Both fields are final.
 */
package com.dj.cihuai.task;

/**
 * 回调所对应的章节任务
 */
public class TaskInfo {
    public final int bookId;
    /** 从 0 开始的章节序号 */
    public final int chapterIndex;

    public TaskInfo(int bookId, int chapterIndex) {
        this.bookId = bookId;
        this.chapterIndex = chapterIndex;
    }
}
