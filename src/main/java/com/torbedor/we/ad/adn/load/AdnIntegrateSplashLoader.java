/*
 * Connects a custom splash ad source to the mediation SDK through a delegate IADNloader that
 * AdProxy supplies under the "SCREEN" key. The SDK's calls to load, isReadyCondition, showAd,
 * receiveBidResult and onDestroy are forwarded to that delegate. Its events return through mIADN,
 * which relays load results and splash click, show, skip and dismiss to the base-class notifiers.
 * The delegate is assigned only in load, so load has to happen before the other calls.
 */
package com.torbedor.we.ad.adn.load;

import android.content.Context;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.splash.MediationCustomSplashLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.dj.cihuai.util.DialogVisibilityHelper;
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

/**
 * 穿山甲聚合
 *
 */
public class AdnIntegrateSplashLoader extends MediationCustomSplashLoader {

    public static final String TAG = "[OHAYOO][CP]splash";


    /**
     * Null until the first load; after that it is shared by every method of this loader.
     */
    private IADNloader mIADNloader;
    /**
     * The callback passed to the delegate on each load; every override simply forwards to the
     * base-class notifier of the same event.
     */
    private IADN mIADN = new IADNDefault(){

        @Override
        public void onLoadFail(int i, String str) {
            callLoadFail(i,str);
        }

        @Override
        public void onLoadSuccess() {
            callLoadSuccess();
        }

        @Override
        public void onSplashAdClicked() {
            callSplashAdClicked();
        }

        @Override
        public void onSplashAdDismiss() {
            callSplashAdDismiss();
        }

        @Override
        public void onSplashAdShow() {
            callSplashAdShow();
        }

        @Override
        public void onSplashAdSkip() {
            callSplashAdSkip();
        }

        // Bidding variant: the price goes to callLoadSuccess(double) so the mediation SDK can use
        // it.
        @Override
        public void onLoadSuccess(double price) {
            callLoadSuccess(price);
        }
    };

    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        // The isReady check is submitted through DialogVisibilityHelper, and the caller waits up
        // to 500 ms. A timeout, an interruption or a failure inside isReady is caught and printed,
        // and the ad then counts as not ready.
        Future<MediationConstant.AdIsReadyStatus> submit = DialogVisibilityHelper.submit(new Callable<MediationConstant.AdIsReadyStatus>() {
            @Override
            public MediationConstant.AdIsReadyStatus call() throws Exception {
                return mIADNloader.isReady() ? MediationConstant.AdIsReadyStatus.AD_IS_READY : MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }
        });
        try {
            MediationConstant.AdIsReadyStatus adIsReadyStatus = submit.get(500, TimeUnit.MILLISECONDS);
            if(adIsReadyStatus != null){
                return adIsReadyStatus;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
    }

    /**
     * True only when the base class reports bidding type 1; isServerBidding checks 2.
     */
    public boolean isClientBidding() {
        return getBiddingType() == 1;
    }

    public boolean isServerBidding() {
        return getBiddingType() == 2;
    }

    @Override
    public void load(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig) {
        LOG.I(TAG, "自建ADN load AdnIntegrateSplashLoader: adSlot=" + adSlot + ",,serviceConfig=" + serviceConfig);
        // The first load fetches the delegate and later loads reuse it.
        if (mIADNloader == null) {
            mIADNloader = ProxyFactory.createProxy(AdProxy.class).getADNloader("SCREEN");
        }
        mIADNloader.load(context, adSlot, serviceConfig, mIADN);
    }

    @Override
    public void onDestroy() {
        // Assumes load has already set mIADNloader; the delegate is destroyed before
        // super.onDestroy runs.
        mIADNloader.destroy();
        super.onDestroy();
    }

    @Override
    public void receiveBidResult(boolean win, double winnerPrice, int loseReason, Map<String, Object> extra) {
        // The base class records the outcome first, then the delegate receives the same win flag,
        // winner price, lose reason and extra map.
        super.receiveBidResult(win, winnerPrice, loseReason, extra);
        mIADNloader.receiveBidResult(win, winnerPrice, loseReason, extra);
    }

    @Override
    public void showAd(ViewGroup container) {
        mIADNloader.showAd(container);
    }
}
