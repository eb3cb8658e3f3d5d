/*
 * Connects a "SCREEN" loader from the proxy factory to the mediation SDK's custom splash loader.
 * load fetches the loader once and passes it the mIADN listener, which turns show, dismiss, click,
 * skip and load-result events into the base class's call* notifications. isReadyCondition waits at
 * most 500 ms for the loader's isReady check. showAd, receiveBidResult and onDestroy forward to
 * the loader and assume load has already run.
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
 * 广点通接入广告联盟
 */
public class AdnIntegrateGDTSplashLoader extends MediationCustomSplashLoader {

    public static final String TAG = "[OHAYOO][CP][GDT]splash";
    /**
     * Set on the first load and kept until the loader is destroyed in onDestroy; it is never reset
     * to null.
     */
    private IADNloader mIADNloader;

    /**
     * Listener handed to the loader on every load; each override forwards one splash or load event
     * to the base class.
     */
    private IADN mIADN = new IADNDefault() {
        @Override
        public void onSplashAdShow() {
            callSplashAdShow();
        }

        @Override
        public void onSplashAdDismiss() {
            callSplashAdDismiss();
        }

        @Override
        public void onSplashAdClicked() {
            callSplashAdClicked();

        }

        @Override
        public void onSplashAdSkip() {
            callSplashAdSkip();
        }

        @Override
        public void onLoadSuccess() {
            callLoadSuccess();
        }

        @Override
        public void onLoadFail(int code, String msg) {
            callLoadFail(code, msg);
        }

        @Override
        public void onLoadSuccess(double price) {
            callLoadSuccess(price);
        }
    };

    /**
     * A bidding type of 1 selects client bidding; see isServerBidding for 2.
     */
    public boolean isClientBidding() {
        return getBiddingType() == 1;
    }

    public boolean isServerBidding() {
        return getBiddingType() == 2;
    }


    /**
     * Runs isReady as a submitted task and waits up to 500 ms, so a blocked check cannot hold the
     * SDK's caller longer than that.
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
            // A null result from the task counts as not ready.
            if (adIsReadyStatus != null) {
                return adIsReadyStatus;
            } else {
                return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }
        } catch (Exception e) {
            // A timeout, an exception thrown by isReady, or a null loader before the first load
            // all end here as AD_IS_NOT_READY.
            e.printStackTrace();
            return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        }
    }

    @Override
    public void load(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig) {
        LOG.I(TAG, "GDT 广告ADN load AdnIntegrateSplashGDTLoader: " + "adSlot=" + adSlot + "," + ",serviceConfig=" + serviceConfig);
        // Fetched only on the first load, so repeated loads share one loader and one listener.
        if (mIADNloader == null) {
            mIADNloader = ProxyFactory.createProxy(AdProxy.class).getADNloader("SCREEN");
        }
        mIADNloader.load(context, adSlot, serviceConfig, mIADN);
    }

    @Override
    public void onDestroy() {
        // The loader is destroyed before the base class cleans up. This throws if load never ran.
        mIADNloader.destroy();
        super.onDestroy();
    }

    @Override
    public void receiveBidResult(boolean win, double winnerPrice, int loseReason, Map<String, Object> extra) {
        // Tells the base class first, then the loader, about the bid outcome.
        super.receiveBidResult(win, winnerPrice, loseReason, extra);
        mIADNloader.receiveBidResult(win, winnerPrice, loseReason, extra);
    }

    @Override
    public void showAd(ViewGroup container) {
        // The splash is drawn into the container supplied by the SDK. It requires a prior load.
        mIADNloader.showAd(container);
    }

}
