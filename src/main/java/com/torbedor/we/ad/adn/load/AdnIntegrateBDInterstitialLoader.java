/*
 * Adapts an external interstitial ad source to the mediation SDK's custom interstitial loader, so
 * the mediation layer can load, check, show and bid on it like a built-in one. Each call from the
 * mediation layer is forwarded to an IADNloader that the first load obtains from a proxy. The IADN
 * callback object turns that loader's events back into the base class's call methods. Until a load
 * has run, showAd and receiveBidResult do nothing.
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

public class AdnIntegrateBDInterstitialLoader extends MediationCustomInterstitialLoader {

    public static final String TAG = "[OHAYOO][CP][BD]Interstitial";

    /**
     * Stays null until the first load creates it, then is kept, so every later load, show and bid
     * result goes to the same delegate.
     */
    private IADNloader mIADNloader;

    /**
     * Compares the base class's bidding type with 1; isServerBidding does the same with 2, so at
     * most one of the two is true.
     */
    public boolean isClientBidding() {
        return getBiddingType() == 1;
    }

    public boolean isServerBidding() {
        return getBiddingType() == 2;
    }

    /**
     * Runs the delegate's isReady as a task on DialogVisibilityHelper's executor and waits for it
     * at most 500 ms. A timeout, an interruption, a null result, or an exception thrown inside the
     * task all end as not ready. That includes the exception raised when no load has created the
     * delegate yet.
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
            // Example: if isReady takes 800 ms, get throws TimeoutException after 500 ms and the
            // method returns AD_IS_NOT_READY, even though the ad may be ready moments later.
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
        LOG.I(TAG, "百度ADN load AdnIntegrateInterstitialBDLoader:");
        // Only the first load creates the delegate; the proxy is asked for its loader under the
        // key INTERSTITIAL.
        if (mIADNloader == null) {
            mIADNloader = ProxyFactory.createProxy(AdProxy.class).getADNloader("INTERSTITIAL");
        }
        // The mIADN field initializer runs during construction, so mIADN is already non-null here
        // although it is declared further down. The delegate reports its outcome through it
        // instead of returning a value.
        mIADNloader.load(context, adSlot, mediationCustomServiceConfig, mIADN);
    }

    @Override
    public void receiveBidResult(boolean isWin, double winnerPrice, int loseReason, Map<String, Object> extraParams) {
        // A bid result that arrives before any load is dropped rather than sent to a null
        // delegate.
        if (mIADNloader != null) {
            mIADNloader.receiveBidResult(isWin, winnerPrice, loseReason, extraParams);
        }
    }

    @Override
    public void showAd(Activity activity) {
        if (mIADNloader != null) {
            mIADNloader.showAd(activity);
        }
    }

    /**
     * Each override forwards one delegate event to the matching base-class call method, so the
     * mediation SDK learns of clicks, shows, closes, leaving the app, opening, and load success or
     * failure. Events not overridden fall back to the behaviour of IADNDefault.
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

        // Passes the price the delegate reports together with its successful load.
        @Override
        public void onLoadSuccess(double price) {
            callLoadSuccess(price);
        }
    };
}
