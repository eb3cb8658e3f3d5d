package com.torbedor.iReader.task.gold2.bean;

/**
 * 弹窗任务（类型 999）
 */
public class GoldPopTask extends GoldTasknd {

    /** 需读完的章节数 */
    private int chapTaskCount;

    public void setChapTaskCount(int chapTaskCount) {
        this.chapTaskCount = chapTaskCount;
    }
}
