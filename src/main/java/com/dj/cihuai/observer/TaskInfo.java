package com.dj.cihuai.observer;

/**
 * Which chapter task a {@link ChapterDocument} update is about.
 */
public class TaskInfo {

    public final int bookId;
    /** Zero-based chapter. */
    public final int chapterIndex;

    public TaskInfo(int bookId, int chapterIndex) {
        this.bookId = bookId;
        this.chapterIndex = chapterIndex;
    }
}
