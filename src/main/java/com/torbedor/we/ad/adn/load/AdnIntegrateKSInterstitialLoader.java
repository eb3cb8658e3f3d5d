/*
 * Connects an "INTERSTITIAL" loader, the same kind that AdnIntegrateInterstitialLoader requests,
 * to the mediation SDK's custom interstitial loader. The mIADN listener handed over in load relays
 * the loader's load results and show, open, click, close and leave-app events to the base class.
 * isReadyCondition polls isReady with a 500 ms wait. Bid results and showAd are passed on only
 * once a load has created the loader.
 */
package com.torbedor.we.ad.adn.load;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.interstitial.MediationCustomInterstitialLoader;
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
 * 快手接入广告聚合
 * 插屏
 */
public class AdnIntegrateKSInterstitialLoader extends MediationCustomInterstitialLoader {
    public static final String TAG = "[OHAYOO][CP][KS]Interstitial";
    /**
     * Assigned by the first load and reused afterwards; null-checked by receiveBidResult and
     * showAd.
     */
    private IADNloader mIADNloader;

    /**
     * Each override relays one loader event to the SDK through the base class's call* method.
     */
    private IADN mIADN = new IADNDefault() {
        @Override
        public void onLoadSuccess() {
            callLoadSuccess();
        }

        @Override
        public void onInterstitialAdClosed() {
            callInterstitialClosed();

        }

        @Override
        public void onInterstitialAdClicked() {
            callInterstitialAdClick();
        }

        @Override
        public void onInterstitialAdOpened() {
            callInterstitialAdOpened();

        }

        @Override
        public void onInterstitialAdShow() {
            callInterstitialShow();
        }

        @Override
        public void onInterstitialAdLeftApplication() {
            callInterstitialAdLeftApplication();
        }


        @Override
        public void onLoadFail(int code, String msg) {
            callLoadFail(code, msg);
        }

        @Override
        public void onLoadSuccess(double price) {
            callLoadSuccess(price);
        }

        // Video-cache events are ignored and not forwarded.
        @Override
        public void onAdVideoCache() {
        }
    };

    /**
     * getBiddingType() equal to 1 means client bidding and 2 means server bidding; other values
     * match neither.
     */
    public boolean isClientBidding() {
        return getBiddingType() == 1;
    }

    public boolean isServerBidding() {
        return getBiddingType() == 2;
    }


    @Override
    public void load(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig) {
        LOG.I(TAG, "快手ADN load AdnIntegrateInterstitialKSLoader:");
        // Created once; every later load passes the existing loader the same listener.
        if (mIADNloader == null) {
            mIADNloader = ProxyFactory.createProxy(AdProxy.class).getADNloader("INTERSTITIAL");
        }
        mIADNloader.load(context, adSlot, serviceConfig, mIADN);
    }

    @Override
    public void receiveBidResult(boolean win, double winnerPrice, int loseReason, Map<String, Object> extra) {
        // The base class is not told the bid result; only the loader is, and only after a load.
        if (mIADNloader != null) {
            mIADNloader.receiveBidResult(win, winnerPrice, loseReason, extra);
        }
    }

    @Override
    public void showAd(Activity activity) {
        // Without a prior load, the call is ignored.
        if (mIADNloader != null) {
            mIADNloader.showAd(activity);
        }
    }


    /**
     * Waits at most 500 ms for the submitted isReady check. For example, a check that takes 800 ms
     * yields AD_IS_NOT_READY through the timeout path.
     */
    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {//是否就绪，也可以在广告展示时尽量调用，避免一直没有检测到
        Callable<MediationConstant.AdIsReadyStatus> adIsReadyStatusCallable = new Callable<MediationConstant.AdIsReadyStatus>() {
            @Override
            public MediationConstant.AdIsReadyStatus call() throws Exception {
                if (mIADNloader.isReady()) {//检测广告是否加载成功
                    return MediationConstant.AdIsReadyStatus.AD_IS_READY;//广告就绪立即展示
                }
                return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;//未达到预期广告，拦截展示
            }
        };
        Future<MediationConstant.AdIsReadyStatus> submit = DialogVisibilityHelper.submit(adIsReadyStatusCallable);
        try {
            //设置超时时间
            MediationConstant.AdIsReadyStatus adIsReadyStatus = submit.get(500, TimeUnit.MILLISECONDS);
            // A task that returns null is reported as not ready.
            if (adIsReadyStatus != null) {
                return adIsReadyStatus;
            } else {
                return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }
        } catch (Exception e) {
            // Covers a timeout, an interruption and exceptions from isReady, including a null
            // loader before any load; all are logged.
            LOG.e(e);
            return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        }
    }
}
