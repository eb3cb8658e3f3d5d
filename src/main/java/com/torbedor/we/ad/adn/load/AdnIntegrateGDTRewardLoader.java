/*
 * Connects a loader obtained from the proxy factory to the mediation SDK's custom reward-video
 * loader, so the SDK can load, check, show and settle bids through it. load fetches the "REWARD"
 * loader once and passes it the mIADN listener, which turns each loader event into the matching
 * call* notification of the base class. isReadyCondition runs the loader's isReady check as a
 * separate task and waits at most 500 ms for it. receiveBidResult and showAd forward straight to
 * the loader, so load must run before them.
 */
package com.torbedor.we.ad.adn.load;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.reward.MediationCustomRewardVideoLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationRewardItem;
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
public class AdnIntegrateGDTRewardLoader extends MediationCustomRewardVideoLoader {

    public static final String TAG = "[OHAYOO][CP][GDT][REWARD]";
    /**
     * Null until the first load sets it, then reused by every later load.
     */
    private IADNloader mIADNloader;

    /**
     * Listener passed to the loader on each load; each override forwards one loader event to the
     * SDK through the base class's call* method of the same meaning.
     */
    private IADN mIADN = new IADNDefault() {
        @Override
        public void onLoadSuccess() {
            callLoadSuccess();
        }

        @Override
        public void onRewardVideoAdShow() {
            callRewardVideoAdShow();

        }

        @Override
        public void onRewardVideoAdClosed() {
            callRewardVideoAdClosed();
        }

        @Override
        public void onRewardVideoAdClick() {
            callRewardVideoAdClick();

        }

        @Override
        public void onRewardVideoComplete() {
            callRewardVideoComplete();
        }

        @Override
        public void onRewardVideoError() {
            callRewardVideoError();
        }

        @Override
        public void onRewardVerify() {
            // Reports a verified reward with amount 0, no reward name and no custom data, so the
            // SDK receives only the verified flag.
            callRewardVideoRewardVerify(new MediationRewardItem() {
                @Override
                public float getAmount() {
                    return 0;
                }

                @Override
                public String getRewardName() {
                    return null;
                }

                @Override
                public boolean rewardVerify() {
                    return true;
                }

                @Override
                public Map<String, Object> getCustomData() {
                    return null;
                }
            });
        }

        @Override
        public void onAdVideoCache() {
            callAdVideoCache();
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
     * True only when getBiddingType() returns 1. For any value other than 1 or 2, both this and
     * isServerBidding return false.
     */
    public boolean isClientBidding() {
        return getBiddingType() == 1;
    }

    public boolean isServerBidding() {
        return getBiddingType() == 2;
    }


    /**
     * Submits the loader's isReady check through DialogVisibilityHelper.submit and blocks for at
     * most 500 ms. If mIADNloader is still null, the check throws, the exception is caught below,
     * and the result is AD_IS_NOT_READY.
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
            // A null result is treated as not ready, so the SDK never receives null.
            if (adIsReadyStatus != null) {
                return adIsReadyStatus;
            } else {
                return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
            }
        } catch (Exception e) {
            // A timeout, an interruption or an exception from isReady all end here. The future is
            // not cancelled, so a slow check may still finish later, but its result is ignored.
            e.printStackTrace();
            return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
        }

    }


    @Override
    public void load(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig) {
        LOG.I(TAG, "GDT 广告ADN激励视频load:" + "adSlot=" + adSlot + "," + ",serviceConfig=" + serviceConfig);
        // Only the first load fetches a loader; later loads reuse that instance with the same
        // listener.
        if (mIADNloader == null) {
            mIADNloader = ProxyFactory.createProxy(AdProxy.class).getADNloader("REWARD");
        }
        mIADNloader.load(context, adSlot, serviceConfig, mIADN);
    }

    @Override
    public void receiveBidResult(boolean win, double winnerPrice, int loseReason, Map<String, Object> extra) {
        // The base class gets the bid result first, then the loader. This throws if no load has
        // set mIADNloader yet.
        super.receiveBidResult(win, winnerPrice, loseReason, extra);
        mIADNloader.receiveBidResult(win, winnerPrice, loseReason, extra);
    }


    @Override
    public void showAd(Activity activity) {
        // Needs a prior load. The log line is written only if showAd returns without throwing.
        mIADNloader.showAd(activity);
        LOG.I(TAG, "GDT 广告ADN激励视频showAd");
    }
}
