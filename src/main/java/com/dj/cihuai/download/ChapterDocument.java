package com.dj.cihuai.download;

/**
 * Told when a chapter task ends (or, for a pack, when it was taken): success and the server's
 * answer when there is one.
 */
public interface ChapterDocument {
    void update(TaskInfo task, boolean success, Object extra);
}
