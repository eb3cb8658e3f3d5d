/*
 * Connects UBiX splash ads to AnyThink's custom splash adapter. loadCustomNetworkAd, also reached
 * through startBiddingRequest, checks for slot_id, initialises the SDK through UbixSdkWrapper with
 * the app id, and on success creates a splash manager and loads it. In a single step,
 * onAdLoadSucceed stores the manager in splashAd and reports either a bid price to biddingListener
 * or a cache load to mLoadListener, as isC2SBidding chooses. Display events from the SDK become
 * mImpressionListener calls, and show renders the stored ad into the container it is given.
 */
package com.ad.ubix.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.splashad.unitgroup.api.CustomSplashAdapter;
import com.dj.cihuai.ad.AdShowError;
import com.dj.cihuai.ad.UbixSdkWrapper;
import com.tapsdk.tapad.core.a_2;
import com.ubix.ssp.open.AdError;
import com.ubix.ssp.open.AdLoadCallbackListener;
import com.ubix.ssp.open.manager.UBiXAdManager;
import com.ubix.ssp.open.splash.UBiXSplashAdListener;
import com.ubix.ssp.open.splash.UBiXSplashManager;

import java.util.Map;
import java.util.UUID;

public class UBiXSplashAdapter extends CustomSplashAdapter {

    private static final String TAG = "UBiXSplashAdapter";
    /**
     * Assigned in onAdLoadSucceed and cleared by destory; isAdReady only checks that it is
     * non-null and asks the SDK nothing more.
     */
    private UBiXSplashManager splashAd;

    private String placementId;

    private ATBiddingListener biddingListener;
    /**
     * Set to true by startBiddingRequest and never reset here, so all later results from this
     * instance go to biddingListener.
     */
    private boolean isC2SBidding;

    @Override
    public String getNetworkPlacementId() {
        return placementId;
    }

    @Override
    public String getNetworkName() {
        return "UBiX";
    }

    @Override
    public String getNetworkSDKVersion() {
        return "1.1.0";
    }

    @Override
    public void destory() {
        if (splashAd != null) {
            splashAd.destroy();
            splashAd = null;
        }

        a_2.b().a();
    }

    @Override
    public boolean isAdReady() {
        return splashAd != null;
    }

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        if (serverExtra.isEmpty() || !serverExtra.containsKey("slot_id")) {
            // Fails before touching the SDK when slot_id is absent; a missing app_id is not caught
            // and goes to init as null.
            loadFailed("", "app_id or placement_id is empty!");
            return;
        }
        // The final local is captured by the init callback, so requestAd gets this call's slot
        // even if a later load overwrites placementId first.
        final String placement_id = (String) serverExtra.get("slot_id");
        final String appId = (String) serverExtra.get("app_id");
        placementId = placement_id;

        UbixSdkWrapper.getInstance().init(context, appId, new AdLoadCallbackListener() {
            @Override
            public void onError(AdError adError) {
                loadFailed(adError.getErrorCode() + "", adError.getErrorMessage());
            }

            @Override
            public void onSuccess() {
                requestAd(context, placement_id);
            }
        });
    }

    private void loadFailed(String errorCode, String errorMsg) {
        // An SDK message "timeout" becomes "UBiX timeout"; only the non-bidding branch passes on
        // the error code.
        String msg = "UBiX " + errorMsg;
        if (isC2SBidding) {
            if (biddingListener != null) {
                ATBiddingResult result = ATBiddingResult.fail(msg);
                biddingListener.onC2SBiddingResultWithCache(result, null);
            }
        } else {
            if (mLoadListener != null) {
                mLoadListener.onAdLoadError(errorCode, msg);
            }
        }
    }

    private void requestAd(Context context, String slotId) {
        // Each request builds its own manager, and the listener captures it so every callback acts
        // on the instance that loaded.
        UBiXSplashManager splashManager = UBiXAdManager.createSpreadAd();
        splashManager.loadSplashAd(context, slotId, new UBiXSplashAdListener() {

            @Override
            public void onAdResponseSucceed() {
            }

            @Override
            public void onAdLoadSucceed() {
                // The manager is stored before reporting, so a show or isAdReady call triggered by
                // the report already sees the ad.
                splashAd = splashManager;
                if (isC2SBidding) {
                    if (biddingListener != null) {
                        // getPrice is divided by 100 and then multiplied by a_2.b().c(), so 1500
                        // with a factor of 1 bids 15.0 in RMB, under a new random UUID string.
                        double price = splashManager.getPrice() / 100d;
                        ATBiddingResult result = ATBiddingResult.success(price * a_2.b().c(), UUID.randomUUID().toString(), null, ATAdConst.CURRENCY.RMB);
                        biddingListener.onC2SBiddingResultWithCache(result, null);
                    }
                } else {
                    if (mLoadListener != null) {
                        mLoadListener.onAdCacheLoaded();
                    }
                }
            }

            @Override
            public void onAdLoadFailed(AdError adError) {
                loadFailed(adError.getErrorCode() + "", adError.getErrorMessage());
            }

            @Override
            public void onAdExposed() {
                if (mImpressionListener != null) {
                    mImpressionListener.onSplashAdShow();
                }
            }

            // The numeric SDK code is turned into a string for AdShowError, so 4001 is passed as
            // "4001".
            @Override
            public void onAdExposeFailed(AdError adError) {
                if (mImpressionListener != null) {
                    AdShowError showError = new AdShowError(adError.getErrorCode() + "", adError.getErrorMessage());
                    mImpressionListener.onSplashAdShowFail(showError);
                }
            }

            // A skip and a normal close both end in onSplashAdDismiss, so listeners cannot tell
            // them apart.
            @Override
            public void onAdSkipped() {
                if (mImpressionListener != null) {
                    mImpressionListener.onSplashAdDismiss();
                }
            }

            @Override
            public void onAdClosed() {
                if (mImpressionListener != null) {
                    mImpressionListener.onSplashAdDismiss();
                }
            }

            @Override
            public void onAdClicked() {
                if (mImpressionListener != null) {
                    mImpressionListener.onSplashAdClicked();
                }
            }

        });
        splashManager.loadAd();
    }

    @Override
    public void show(Activity activity, ViewGroup viewGroup) {
        // Nothing is shown, and no callback fires, when the ad has not loaded or no container is
        // passed.
        if (splashAd != null) {
            if (viewGroup != null) {
                splashAd.showAd(viewGroup);
            }
        }
    }


    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra, ATBiddingListener biddingListener) {

        // Both fields must be set before the load begins, because the asynchronous callbacks read
        // them to choose where to report.
        isC2SBidding = true;
        this.biddingListener = biddingListener;

        loadCustomNetworkAd(context, serverExtra, localExtra);
        return true;
    }
}
