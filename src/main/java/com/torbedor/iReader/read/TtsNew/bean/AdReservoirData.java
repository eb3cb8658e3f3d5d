/*
 * Plain data holder for one reservoir task, read and written through accessors, with no logic of
 * its own.
 */
package com.torbedor.iReader.read.TtsNew.bean;

/**
 * 蓄水池的一个任务（看视频或资讯领听书时长），来自策略里的 param_tts_reservoir_task（JSON 数组）
 */
public class AdReservoirData {

    /** 0 视频，其余为资讯 */
    private int adType;
    /** 基础奖励（分钟） */
    private int baseRewardVal;
    /** 追加奖励（分钟） */
    private int addRewardVal;

    /**
     * Test against 0 to tell video from article tasks; any other value counts as article.
     */
    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public int getBaseRewardVal() {
        return baseRewardVal;
    }

    public void setBaseRewardVal(int baseRewardVal) {
        this.baseRewardVal = baseRewardVal;
    }

    public int getAddRewardVal() {
        return addRewardVal;
    }

    public void setAddRewardVal(int addRewardVal) {
        this.addRewardVal = addRewardVal;
    }
}
