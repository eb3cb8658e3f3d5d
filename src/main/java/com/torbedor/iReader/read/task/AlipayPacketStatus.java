/*
 * Holds a red packet's claim count and last claim time, filled through two setters.
 */
package com.torbedor.iReader.read.task;

/**
 * 支付宝红包的领取状态
 */
public class AlipayPacketStatus {

    /** 已领取次数 */
    private int num;
    /** 上次领取时间 */
    private long time;

    public void setNum(int num) {
        this.num = num;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
