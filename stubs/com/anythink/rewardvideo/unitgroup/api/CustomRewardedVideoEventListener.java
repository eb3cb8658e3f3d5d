// Stand-in for the AnyThink (TopOn) SDK's reward-video event listener (the SDK is not shipped).
package com.anythink.rewardvideo.unitgroup.api;

public interface CustomRewardedVideoEventListener {
    void onRewardedVideoAdPlayStart();
    void onRewardedVideoAdPlayEnd();
    void onRewardedVideoAdPlayClicked();
    void onRewardedVideoAdClosed();
    void onReward();
}
