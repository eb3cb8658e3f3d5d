/*
 * Callbacks for going past the first or last chapter.
 */
package com.torbedor.iReader.cartoon.view;

/**
 * 翻到第一章之前或最后一章之后时的回调
 */
public interface ChapterEdgeListener {
    void onFirstChapterReached();

    void onLastChapterReached();
}
