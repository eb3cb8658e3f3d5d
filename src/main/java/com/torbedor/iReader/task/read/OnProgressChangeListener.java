/*
 * Fired by ReadTaskProgressLayout2 on window attach so its owner recomputes progress.
 */
package com.torbedor.iReader.task.read;

/**
 * 阅读任务布局请求重新计算进度的回调
 */
public interface OnProgressChangeListener {
    void onProgressChange();
}
