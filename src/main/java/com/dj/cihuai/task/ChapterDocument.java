package com.dj.cihuai.task;

/**
 * 章节（包）下载、购买任务的结果回调
 */
public interface ChapterDocument {
    /**
     * @param task    任务信息，可为空
     * @param success 是否成功
     * @param extra   失败时的错误信息等
     */
    void update(TaskInfo task, boolean success, Object extra);
}
