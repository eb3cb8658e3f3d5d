/*
 * Reads the number of times a red envelope has been shown today from SPHelper, under a key built
 * from the task type and Util's current date, and compares it with the task's cliShowNum. Nothing
 * here writes the count.
 */
package com.torbedor.iReader.read.task;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.task.gold2.bean.RedEnvelopesTask;
import com.torbedor.iReader.tools.Util;

/**
 * 章末红包的曝光次数：按任务类型、按天记在 SPHelper 里，与任务的 cliShowNum 比较
 */
public class RedEnvelopeTaskHelper {

    private static String exposureKey(RedEnvelopesTask task) {
        // The date suffix gives each day a new key, so the count read starts again at 0 each day.
        return "key_red_envelope_exposure_" + task.getType() + "_" + Util.getCurrDate();
    }

    /**
     * 今天的曝光次数
     */
    public static int getExposureCount(RedEnvelopesTask task) {
        if (task == null) {
            return 0;
        }
        return SPHelper.getInstance().getInt(exposureKey(task), 0);
    }

    /**
     * 曝光次数达到任务允许的展示次数（cliShowNum 小于 0 表示不限）
     */
    public static boolean reachedMaxExposure(RedEnvelopesTask task) {
        // A negative limit is never reached, while a limit of 0 is reached at once.
        if (task == null || task.getCliShowNum() < 0) {
            return false;
        }
        return getExposureCount(task) >= task.getCliShowNum();
    }
}
