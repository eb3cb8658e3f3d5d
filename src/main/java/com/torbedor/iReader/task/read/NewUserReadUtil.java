/*
 * Marks the new-user reading task done, in one static volatile flag, once today's reading seconds
 * reach the configured trigger time.
 */
package com.torbedor.iReader.task.read;

import com.torbedor.iReader.read.task.NewUserGoldDialogConfig;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.tools.LOG;

/**
 * 新用户阅读任务：当日阅读时长达到新用户金币弹窗的触发时间即视为完成
 */
public class NewUserReadUtil {

    /**
     * 当前账号是否已完成新用户阅读任务，切换账号时重置
     */
    public static volatile boolean isCompleteNewUserReadTask;

    /**
     * @param readSeconds 今日阅读时长（秒）
     */
    public static void checkReadDuration(long readSeconds) {
        // Once the flag is set, later calls return here without looking up the config again.
        if (isCompleteNewUserReadTask) {
            return;
        }
        NewUserGoldDialogConfig config = ReadTaskManager.getInstance().getNewUserGoldDialogConfig();
        // With triggerTime 300, a value of 299 seconds leaves the flag false and 300 sets it; a
        // null config, or one without a trigger time, never completes the task.
        if (config != null && config.hasTriggerTime() && readSeconds >= config.triggerTime) {
            isCompleteNewUserReadTask = true;
            LOG.D("NewUserReadUtil", "新用户阅读任务完成, readSeconds=" + readSeconds);
        }
    }
}
