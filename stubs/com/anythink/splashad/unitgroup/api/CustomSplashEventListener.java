// Stand-in for the AnyThink (TopOn) SDK's splash event listener (the SDK is not shipped).
package com.anythink.splashad.unitgroup.api;

public interface CustomSplashEventListener {
    void onSplashAdShow();
    /** error: the app's show-error value. */
    void onSplashAdShowFail(Object error);
    void onSplashAdClicked();
    void onSplashAdDismiss();
}
