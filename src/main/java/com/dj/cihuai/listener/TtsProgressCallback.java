package com.dj.cihuai.listener;

/**
 * The listening page's progress: chapter progress (0..1) with read/total durations, and chapter
 * changes.
 */
public interface TtsProgressCallback {

    void onProgress(float percent, int current, int total, boolean cacheEnabled);

    void onChapterChanged(int index);
}
