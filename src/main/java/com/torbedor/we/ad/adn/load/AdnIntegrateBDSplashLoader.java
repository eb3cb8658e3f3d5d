/*
 * Adapts an external splash ad source to the mediation SDK's custom splash loader. The first load
 * gets an IADNloader from a proxy under the key SCREEN and keeps it, and readiness, bid results,
 * showing into a container and destruction are all forwarded to it. The IADN callback object
 * passes click, show, skip, dismiss and load outcomes back to the base class. load must come
 * before the other calls, and onDestroy releases the delegate.
 */
package com.torbedor.we.ad.adn.load;

import android.content.Context;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.splash.MediationCustomSplashLoader;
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

public class AdnIntegrateBDSplashLoader extends MediationCustomSplashLoader {
    public static final String TAG = "[OHAYOO][CP][BD]splash";

    /**
     * Created by the first load and kept until onDestroy destroys it.
     */
    private IADNloader mIADNloader;

    public boolean isClientBidding() {
        return getBiddingType() == 1;
    }

    public boolean isServerBidding() {
        return getBiddingType() == 2;
    }

    /**
     * Runs the delegate's isReady as a task on DialogVisibilityHelper's executor and waits for it
     * at most 500 ms. A timeout, an exception from the task, or a null result all give
     * AD_IS_NOT_READY, so a slow check counts as not ready rather than blocking.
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
            MediationConstant.AdIsReadyStatus result = (MediationConstant.AdIsReadyStatus) future.get(500, TimeUnit.MILLISECONDS);
            if (result != null) {
                return result;
            }
            return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        } catch (Exception e) {
            e.printStackTrace();
            return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        }
    }

    @Override
    public void load(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig) {
        LOG.I(TAG, "百度ADN load AdnIntegrateSplashBDLoader: adSlot=" + adSlot + ",,serviceConfig=" + serviceConfig);
        if (mIADNloader == null) {
            // The proxy is asked for its loader under the key SCREEN. A second load reuses the
            // delegate the first one created.
            mIADNloader = ProxyFactory.createProxy(AdProxy.class).getADNloader("SCREEN");
        }
        mIADNloader.load(context, adSlot, serviceConfig, mIADN);
    }

    @Override
    public void receiveBidResult(boolean isWin, double winnerPrice, int loseReason, Map<String, Object> extraParams) {
        // Records the auction outcome in the base class first, then forwards it to the delegate.
        super.receiveBidResult(isWin, winnerPrice, loseReason, extraParams);
        mIADNloader.receiveBidResult(isWin, winnerPrice, loseReason, extraParams);
    }

    @Override
    public void showAd(ViewGroup container) {
        // The splash is shown in the view group supplied by the mediation layer; its show and
        // dismiss events arrive later through mIADN.
        mIADNloader.showAd(container);
    }

    @Override
    public void onDestroy() {
        // The delegate is destroyed before the base class's own teardown runs.
        mIADNloader.destroy();
        super.onDestroy();
    }

    /**
     * Each override relays one delegate event to the matching base-class call method; events not
     * overridden fall back to IADNDefault.
     */
    private IADN mIADN = new IADNDefault() {
        @Override
        public void onSplashAdClicked() {
            callSplashAdClicked();
        }

        @Override
        public void onSplashAdShow() {
            callSplashAdShow();
        }

        @Override
        public void onSplashAdSkip() {
            callSplashAdSkip();
        }

        @Override
        public void onSplashAdDismiss() {
            callSplashAdDismiss();
        }

        @Override
        public void onLoadFail(int code, String errorMsg) {
            callLoadFail(code, errorMsg);
        }

        @Override
        public void onLoadSuccess() {
            callLoadSuccess();
        }

        @Override
        public void onLoadSuccess(double price) {
            callLoadSuccess(price);
        }
    };
}
