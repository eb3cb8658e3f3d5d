// Stand-in for the UBiX ad SDK's reward-video listener (the SDK is not shipped).
package com.ubix.ssp.open.video;

import com.ubix.ssp.open.AdError;

public interface UBiXRewardVideoAdListener {
    void onAdExposed();
    void onAdClosed();
    void onError(AdError adError);
    void onVideoCached();
    void onVideoClicked();
    void onVideoSkipped();
    void onVideoPlayStarted();
    void onVideoPlayCompleted();
    void onVideoRewarded();
    void onAdLoadSucceed();
}
