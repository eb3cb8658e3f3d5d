/*
 * Connects the UBiX reward-video SDK to AnyThink's custom reward-video adapter. A load, whether
 * started directly or through startBiddingRequest, first initialises the SDK through
 * UbixSdkWrapper with the server-supplied app id, and only on success creates a reward-video
 * manager and loads it. The isC2SBidding flag decides whether load results go to biddingListener
 * or to mLoadListener, and playback events go to mImpressionListener. The manager is kept in
 * rewardVideoAd only after the SDK reports a successful load, and show, isAdReady and destory all
 * read that field.
 */
package com.ad.ubix.adapter;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;
import com.dj.cihuai.ad.UbixSdkWrapper;
import com.tapsdk.tapad.core.a_2;
import com.ubix.ssp.open.AdError;
import com.ubix.ssp.open.AdLoadCallbackListener;
import com.ubix.ssp.open.manager.UBiXAdManager;
import com.ubix.ssp.open.video.UBiXRewardVideoAdListener;
import com.ubix.ssp.open.video.UBiXRewardVideoManager;

import java.util.Map;
import java.util.UUID;

public class UBiXRewardAdapter extends CustomRewardVideoAdapter {

    private static final String TAG = "UBiXRewardAdapter";
    /**
     * Set only in onAdLoadSucceed, so it stays null until the SDK reports a load; destory clears
     * it again.
     */
    private UBiXRewardVideoManager rewardVideoAd;

    private ATBiddingListener biddingListener;
    /**
     * Once startBiddingRequest sets this to true, nothing in this class resets it, so every later
     * result from this instance goes to biddingListener instead of mLoadListener.
     */
    private boolean isC2SBidding;

    @Override
    public void show(Activity activity) {
        if (rewardVideoAd != null) {
            // When no ad has loaded, this does nothing and fires no callback.
            rewardVideoAd.showRewardVideo(activity);
        }
    }

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra, ATBiddingListener biddingListener) {
        // The flag and listener must be stored before loading starts, because the asynchronous
        // load callbacks read them to decide where to report.
        isC2SBidding = true;
        this.biddingListener = biddingListener;

        loadCustomNetworkAd(context, serverExtra, localExtra);
        // The bid result arrives later through biddingListener, so the method returns at once.
        return true;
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
        if (rewardVideoAd != null) {
            rewardVideoAd.destroy();
            rewardVideoAd = null;
        }

        a_2.b().a();
    }

    @Override
    public String getNetworkPlacementId() {
        return placementId;
    }

    @Override
    public boolean isAdReady() {
        // A stored manager still counts as not ready when the SDK's own isValid check returns
        // false.
        return rewardVideoAd != null && rewardVideoAd.isValid();
    }

    private String placementId;

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        // Fails before touching the SDK when slot_id is absent; app_id is not checked and goes to
        // init as whatever the map holds, including null.
        if (serverExtra.isEmpty() || !serverExtra.containsKey("slot_id")) {
            loadFailed("", "placementId or appId is null");
            return;
        }

        placementId = (String) serverExtra.get("slot_id");
        String appId = (String) serverExtra.get("app_id");

        // requestAd runs only after initialisation succeeds; an init error goes through the same
        // loadFailed path as a load error.
        UbixSdkWrapper.getInstance().init(context, appId, new AdLoadCallbackListener() {
            @Override
            public void onError(AdError adError) {
                loadFailed(adError.getErrorCode() + "", adError.getErrorMessage());
            }

            @Override
            public void onSuccess() {
                requestAd(context, placementId);
            }
        });
    }

    private void loadFailed(String errorCode, String errorMsg) {
        // An SDK message "timeout" is reported as "UBiX timeout"; the error code reaches only
        // mLoadListener, because the bidding branch passes just the message.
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

    private void requestAd(Context context, String placementId) {

        // A new manager is made for each request and is captured by the listener below.
        UBiXRewardVideoManager rewardVideoManager = UBiXAdManager.createRewardVideoAd();
        rewardVideoManager.loadRewardVideoAd(context, placementId, new UBiXRewardVideoAdListener() {

            @Override
            public void onAdExposed() {
            }

            @Override
            public void onAdClosed() {
                if (mImpressionListener != null) {
                    mImpressionListener.onRewardedVideoAdClosed();
                }
            }

            @Override
            public void onError(AdError adError) {
                loadFailed(adError.getErrorCode() + "", adError.getErrorMessage());
            }

            @Override
            public void onVideoCached() {
                // Readiness is reported when the video is cached, not at onAdLoadSucceed, so
                // neither the bid nor the cache-loaded signal is sent before the video itself is
                // available.
                if (isC2SBidding) {
                    if (biddingListener != null) {
                        // getPrice is divided by 100 and then multiplied by a_2.b().c(), so a
                        // price of 1500 with a factor of 1 bids 15.0 in RMB; each result gets a
                        // new random UUID string.
                        double price = rewardVideoManager.getPrice() / 100d;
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
            public void onVideoClicked() {
                if (mImpressionListener != null) {
                    mImpressionListener.onRewardedVideoAdPlayClicked();
                }
            }

            @Override
            public void onVideoSkipped() {
            }

            @Override
            public void onVideoPlayStarted() {
                if (mImpressionListener != null) {
                    mImpressionListener.onRewardedVideoAdPlayStart();
                }
            }

            @Override
            public void onVideoPlayCompleted() {
                if (mImpressionListener != null) {
                    mImpressionListener.onRewardedVideoAdPlayEnd();
                }
            }

            @Override
            public void onVideoRewarded() {
                if (mImpressionListener != null) {
                    mImpressionListener.onReward();
                }
            }

            @Override
            public void onAdLoadSucceed() {
                // Storing the manager here is what lets show and isAdReady see the ad.
                rewardVideoAd = rewardVideoManager;

            }
        });
        // Called after loadRewardVideoAd has attached the listener, so the callbacks above receive
        // this load's results.
        rewardVideoManager.loadAd();

    }

}
