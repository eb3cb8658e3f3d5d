// Stand-in for the UBiX ad SDK's splash listener (the SDK is not shipped).
package com.ubix.ssp.open.splash;

import com.ubix.ssp.open.AdError;

public interface UBiXSplashAdListener {
    void onAdResponseSucceed();
    void onAdLoadSucceed();
    void onAdLoadFailed(AdError adError);
    void onAdExposed();
    void onAdExposeFailed(AdError adError);
    void onAdSkipped();
    void onAdClosed();
    void onAdClicked();
}
