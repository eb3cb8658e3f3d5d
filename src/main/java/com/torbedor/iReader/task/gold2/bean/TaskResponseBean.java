package com.torbedor.iReader.task.gold2.bean;

/**
 * 金币任务上报的结果
 */
public class TaskResponseBean {
    /** 本次获得的金币 */
    public int coin;
    /** 领取时间 */
    public long lastGetTime;
    /** 今日已完成次数 */
    public int hasCompletedCounts;
}
