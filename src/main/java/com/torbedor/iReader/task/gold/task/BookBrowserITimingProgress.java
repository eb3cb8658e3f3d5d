package com.torbedor.iReader.task.gold.task;

/**
 * 计时金币任务的进度回调
 */
public interface BookBrowserITimingProgress {

    /**
     * 开始计时
     */
    default void onStartTiming() {
    }

    /**
     * 开始一个新的计时档位
     *
     * @param totalCount 已完成的档位数
     */
    default void onStartSingleTask(int totalCount) {
    }

    /**
     * 完成一个计时档位
     *
     * @param completeTip 奖励提示，如 "+30金币"
     * @param totalCount  已完成的档位数
     */
    void onCompleteSingleTiming(String completeTip, int totalCount);

    /**
     * 所有档位都已完成
     */
    void onCompleteAllTiming();

    /**
     * @param progress 当前档位进度，0 - 360
     */
    void onProgressChange(int progress);
}
