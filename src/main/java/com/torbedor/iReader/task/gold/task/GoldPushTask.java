/*
 * A simple holder for a gold task's id, coin amount and read time in seconds, filled through
 * setters.
 */
package com.torbedor.iReader.task.gold.task;

/**
 * 阅读页拉到的今日金币任务信息
 */
public class GoldPushTask {

    private String taskId;
    private int coin;
    /** 已经阅读的时长（秒） */
    private int readTime;

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public void setReadTime(int readTime) {
        this.readTime = readTime;
    }
}
