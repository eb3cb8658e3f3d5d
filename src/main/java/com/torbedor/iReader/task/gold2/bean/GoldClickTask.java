package com.torbedor.iReader.task.gold2.bean;

/**
 * 翻页点击任务（类型 16）
 */
public class GoldClickTask extends GoldTasknd {

    /** 翻页间隔（秒） */
    private int time;

    public void setTime(int time) {
        this.time = time;
    }
}
