/*
 * Logs each completed timing tier and then asks TaskMgr to upload the locally recorded tasks, so
 * the server learns of the completion.
 */
package com.torbedor.iReader.task.gold.task;

import com.torbedor.iReader.read.task.ConfigItem;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.LOG;

/**
 * 默认的计时任务回调：档位完成后立刻上传阅读时长，由服务端记录完成状态
 */
public class DefaultGoldTaskListener implements GoldTask.GoldTaskListener {

    @Override
    public void onTaskComplete(ConfigItem item) {
        LOG.D("GoldTask", "计时档位完成: " + item);
        TaskMgr.getInstance().uploadTasks();
    }
}
