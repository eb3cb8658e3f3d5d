/*
 * Public fields for one surprise red packet popup: its task ids, video requirement, reward kind
 * and amount text.
 */
package com.torbedor.iReader.read.surpriseredpacket;

/**
 * 惊喜红包弹窗的数据
 */
public class SurpriseRedPacketModel {
    /** 任务id */
    public int taskId;
    /** 子任务id，领取时上报 */
    public int subTaskId;
    /** 需要看视频才能领取 */
    public boolean needWatchVideo;
    /** 还需看的视频数 */
    public int videoCount;
    /** 奖励是现金（否则为金币） */
    public boolean isCashReward;
    public String showName;
    /** 奖励数额文字 */
    public String rewardAmount;
}
