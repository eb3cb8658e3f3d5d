package com.dj.cihuai.observer;

/**
 * Told when a chapter pack download ends: success and the server's answer when there is one.
 */
public interface ChapterDocument {
    void update(TaskInfo info, boolean success, Object data);
}
