// Stand-in for the Pangle (CSJ) full-screen video ad (the SDK is not shipped; none is ever loaded).
package com.bytedance.sdk.openadsdk;

public interface TTFullScreenVideoAd {
    interface FullScreenVideoAdInteractionListener {
        void onAdShow();
        void onAdVideoBarClick();
        void onAdClose();
        void onVideoComplete();
        void onSkippedVideo();
    }
}
