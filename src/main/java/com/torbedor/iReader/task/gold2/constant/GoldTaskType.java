package com.torbedor.iReader.task.gold2.constant;

/**
 * 金币任务类型
 */
public class GoldTaskType {
    /** 翻页点击 */
    public static final int TYPE_CLICK = 16;
    /** 阅读章节 */
    public static final int TYPE_CHAPTER = 17;
    /** 章末气泡 */
    public static final int TYPE_READ_END_BUBBLE = 28;
    public static final int TYPE_READ_END_BUBBLE2 = 29;
    /** 章末红包 */
    public static final int TYPE_RED_ENVELOPES = 30;
    public static final int TYPE_DAILY_RED_ENVELOPES = 31;
    /** 弹窗 */
    public static final int TYPE_POP = 999;

    /**
     * 带多档奖励配置（config 数组）的任务
     */
    public static boolean needConfigInfoTask(int taskType) {
        return taskType == TYPE_CLICK || taskType == TYPE_CHAPTER || taskType == TYPE_POP;
    }
}
