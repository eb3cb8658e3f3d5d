/*
 * Adapts an external interstitial source to the mediation SDK's custom interstitial loader. The
 * mediation layer's load, readiness check, show and bid-result calls go to an IADNloader, which
 * the first load obtains from a proxy under the key INTERSTITIAL and then keeps. The IADN callback
 * object converts that delegate's events into the base class's call methods. Before any load,
 * showAd and receiveBidResult do nothing, and the readiness check reports not ready.
 */
package com.torbedor.we.ad.adn.load;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.interstitial.MediationCustomInterstitialLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.dj.cihuai.executor.DialogVisibilityHelper;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.we.ad.adn.IAdn.IADN;
import com.torbedor.we.ad.adn.IAdn.IADNDefault;
import com.torbedor.we.ad.adn.IAdn.IADNloader;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class AdnIntegrateGDTInterstitialLoader extends MediationCustomInterstitialLoader {

    public static final String TAG = "[OHAYOO][CP][GDT]Interstitial";

    /**
     * Null until the first load creates it, then reused by every later call.
     */
    private IADNloader mIADNloader;

    /**
     * True only when the base class's bidding type is 1; isServerBidding tests for 2 instead.
     */
    public boolean isClientBidding() {
        return getBiddingType() == 1;
    }

    public boolean isServerBidding() {
        return getBiddingType() == 2;
    }

    /**
     * Submits the delegate's isReady to DialogVisibilityHelper's executor and blocks for at most
     * 500 ms. A timeout, an interruption, an exception inside the task such as the one raised
     * while the delegate is still null, or a null result is logged and reported as not ready.
     */
    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        Future future = DialogVisibilityHelper.submit(new Callable<MediationConstant.AdIsReadyStatus>() {
            @Override
            public MediationConstant.AdIsReadyStatus call() throws Exception {
                if (mIADNloader.isReady()) {
                    return MediationConstant.AdIsReadyStatus.AD_IS_READY;
                }
                return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }
        });
        try {
            // Example: an isReady that answers in 100 ms returns its own status, while one that
            // needs 600 ms is cut off at 500 ms and yields AD_IS_NOT_READY.
            MediationConstant.AdIsReadyStatus result = (MediationConstant.AdIsReadyStatus) future.get(500, TimeUnit.MILLISECONDS);
            if (result != null) {
                return result;
            }
            return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        } catch (Exception e) {
            LOG.e(e);
            return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        }
    }

    @Override
    public void load(Context context, AdSlot adSlot, MediationCustomServiceConfig mediationCustomServiceConfig) {
        LOG.I(TAG, "GDT 广告ADN load AdnIntegrateInterstitialGDTLoader:");
        // The delegate is created only on the first load, so repeated loads on this loader share
        // one delegate.
        if (mIADNloader == null) {
            mIADNloader = ProxyFactory.createProxy(AdProxy.class).getADNloader("INTERSTITIAL");
        }
        // mIADN is assigned by its field initializer when the object is constructed, so it is
        // non-null here. The delegate answers through its callbacks instead of a return value.
        mIADNloader.load(context, adSlot, mediationCustomServiceConfig, mIADN);
    }

    @Override
    public void receiveBidResult(boolean isWin, double winnerPrice, int loseReason, Map<String, Object> extraParams) {
        // Without a prior load there is no delegate, and the bid result is ignored.
        if (mIADNloader != null) {
            mIADNloader.receiveBidResult(isWin, winnerPrice, loseReason, extraParams);
        }
    }

    @Override
    public void showAd(Activity activity) {
        // Without a prior load there is nothing to show, and the call does nothing.
        if (mIADNloader != null) {
            mIADNloader.showAd(activity);
        }
    }

    /**
     * Each override relays one delegate event to the matching base-class call method, covering
     * clicks, show, close, leaving the app, opening, and load success with or without a price.
     * Events not overridden fall back to IADNDefault.
     */
    private IADN mIADN = new IADNDefault() {
        @Override
        public void onInterstitialAdClicked() {
            callInterstitialAdClick();
        }

        @Override
        public void onInterstitialAdShow() {
            callInterstitialShow();
        }

        @Override
        public void onInterstitialAdClosed() {
            callInterstitialClosed();
        }

        @Override
        public void onInterstitialAdLeftApplication() {
            callInterstitialAdLeftApplication();
        }

        @Override
        public void onInterstitialAdOpened() {
            callInterstitialAdOpened();
        }

        @Override
        public void onLoadFail(int code, String errorMsg) {
            callLoadFail(code, errorMsg);
        }

        @Override
        public void onAdVideoCache() {

        }

        @Override
        public void onLoadSuccess() {
            callLoadSuccess();
        }

        // Forwards the price reported by the delegate along with the load success.
        @Override
        public void onLoadSuccess(double price) {
            callLoadSuccess(price);
        }
    };

}
