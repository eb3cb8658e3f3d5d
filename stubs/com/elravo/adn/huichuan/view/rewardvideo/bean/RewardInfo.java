// Stand-in for a reward-video component value of the Noah (Elravo) ad SDK (the SDK is not shipped).
package com.elravo.adn.huichuan.view.rewardvideo.bean;

public class RewardInfo {
    public long startTime;
    public long duration;
    public int tag;
}
