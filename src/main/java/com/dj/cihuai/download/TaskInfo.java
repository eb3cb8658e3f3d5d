package com.dj.cihuai.download;

/**
 * Which chapter task a ChapterDocument update is about.
 */
public class TaskInfo {
    public final int bookId;
    /** zero-based chapter */
    public final int chapterIndex;

    public TaskInfo(int bookId, int chapterIndex) {
        this.bookId = bookId;
        this.chapterIndex = chapterIndex;
    }
}
