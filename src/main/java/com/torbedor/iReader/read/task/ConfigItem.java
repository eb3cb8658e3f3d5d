/*
 * Bean for one tier of a reading task: sub id, reading seconds needed, coin reward, status and the
 * reward variants, with plain getters and setters. stepTime starts at 30 seconds and
 * receiveMultiple at 1, so a tier whose data never sets them still has a usable step and
 * multiplier.
 */
package com.torbedor.iReader.read.task;

/**
 * 阅读任务的一个档位
 */
public class ConfigItem {

    /** 档位id（sub_id） */
    private String id;
    /** 完成所需阅读时长（秒） */
    private int time;
    /** 奖励金币数 */
    private int coin;
    /** 0 未完成，1 已领取，2 已完成待领取，见 TaskStatus */
    private int status;
    /**
     * Has a setter but no getter, and toString is the only code here that reads it.
     */
    private int type;
    /** 进度拆分的步长（秒） */
    private int stepTime = 30;
    /** 领取倍数 */
    private float receiveMultiple = 1;
    /** 大于 0 表示奖励为免广告时长（分钟） */
    private int noAdTime;
    /** 1 表示奖励为现金 */
    private int coin2Cash;
    /** 挂件循环时长（秒） */
    private int pendantCycleTime;
    /** 章末已经展示过 */
    private boolean hasShow;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Accepts any int. The 0/1/2 meanings in the field comment are not checked.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStepTime() {
        return stepTime;
    }

    public void setStepTime(int stepTime) {
        this.stepTime = stepTime;
    }

    public float getReceiveMultiple() {
        return receiveMultiple;
    }

    /**
     * Stored apart from coin. Nothing here multiplies the coin count by it.
     */
    public void setReceiveMultiple(float receiveMultiple) {
        this.receiveMultiple = receiveMultiple;
    }

    public int getNoAdTime() {
        return noAdTime;
    }

    public void setNoAdTime(int noAdTime) {
        this.noAdTime = noAdTime;
    }

    public int getCoin2Cash() {
        return coin2Cash;
    }

    public void setCoin2Cash(int coin2Cash) {
        this.coin2Cash = coin2Cash;
    }

    public int getPendantCycleTime() {
        return pendantCycleTime;
    }

    public void setPendantCycleTime(int pendantCycleTime) {
        this.pendantCycleTime = pendantCycleTime;
    }

    public boolean isHasShow() {
        return hasShow;
    }

    /**
     * Marks that the tier was already shown at a chapter end, so callers can avoid showing it
     * twice.
     */
    public void setHasShow(boolean hasShow) {
        this.hasShow = hasShow;
    }

    @Override
    public String toString() {
        // Lists most fields but leaves out pendantCycleTime and hasShow.
        return "ConfigItem{id=" + id + ", time=" + time + ", coin=" + coin + ", status=" + status + ", type=" + type
                + ", stepTime=" + stepTime + ", receiveMultiple=" + receiveMultiple + ", noAdTime=" + noAdTime
                + ", coin2Cash=" + coin2Cash + "}";
    }
}
