package com.torbedor.iReader.task.gold2.bean;

/**
 * 看激励视频后上报的结果
 */
public class VideoReportResponseBean {
    /** 发放的金币数 */
    public int goldNum;
}
