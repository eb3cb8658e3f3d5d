/*
 * Has the same single update method as ChapterDocument.
 */
package com.dj.cihuai.task;

/**
 * 章节包任务状态的回调
 */
public interface TaskUpdateListener {
    void update(TaskInfo task, boolean success, Object extra);
}
