// Stand-in for the AnyThink (TopOn) SDK's client-bidding listener (the SDK is not shipped).
package com.anythink.core.api;

public interface ATBiddingListener {
    /** baseAd: the cached ad object, null when none. */
    void onC2SBiddingResultWithCache(ATBiddingResult result, Object baseAd);
}
