package com.torbedor.iReader.task.gold2.bean;

/**
 * 阅读章节任务（类型 17）
 */
public class GoldChapTask extends GoldTasknd {

    /** 最少阅读时长（秒） */
    private int leastTime;

    public void setLeastTime(int leastTime) {
        this.leastTime = leastTime;
    }
}
