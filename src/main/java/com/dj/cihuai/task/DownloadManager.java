/*
 * Registers running downloads by their target file path, so a later request for the same file can
 * find the running task. Adding a task for a path already registered replaces the earlier one.
 */
package com.dj.cihuai.task;

import java.util.HashMap;
import java.util.Map;

/**
 * 正在进行的下载，按目标文件路径登记
 */
public class DownloadManager {

    private static final DownloadManager sInstance = new DownloadManager();

    private final Map<String, DownloadTask> mTasks = new HashMap<>();

    public static DownloadManager getInstance() {
        return sInstance;
    }

    public synchronized DownloadTask find(String path) {
        return mTasks.get(path);
    }

    public synchronized void add(DownloadTask task) {
        mTasks.put(task.getPath(), task);
    }
}
