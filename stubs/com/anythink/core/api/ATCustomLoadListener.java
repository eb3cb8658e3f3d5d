// Stand-in for the AnyThink (TopOn) SDK's custom-adapter load listener (the SDK is not shipped).
package com.anythink.core.api;

public interface ATCustomLoadListener {
    void onAdCacheLoaded(Object... ads);
    void onAdLoadError(String errorCode, String errorMsg);
}
