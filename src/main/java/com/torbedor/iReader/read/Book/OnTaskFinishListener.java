package com.torbedor.iReader.read.Book;

import com.torbedor.iReader.read.task.ConfigItem;

/**
 * Waits for one reading task (getTaskId) and is told when it is finished.
 */
public interface OnTaskFinishListener {

    String getTaskId();

    void onTaskFinish(ConfigItem item);
}
