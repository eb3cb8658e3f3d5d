/*
 * Connects a custom rewarded-video source to the mediation SDK's custom reward loader. Each SDK
 * entry point (load, isReadyCondition, showAd, receiveBidResult) goes to an IADNloader that
 * AdProxy supplies under the "REWARD" key on the first load. The delegate reports back through
 * mIADN, which turns its events into the base class's load and callRewardVideo* notifiers. The
 * loader field is shared state set only in load, so load must come before the other calls.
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
 * 给中间层
 * 通用激励视频支持。
 */
public class AdnIntegrateRewardLoader extends MediationCustomRewardVideoLoader {

    public static final String TAG = "[OHAYOO][CP][REWARD]";

    /**
     * Null until the first load assigns it; after that every entry point of this class uses this
     * one instance.
     */
    private IADNloader mIADNloader;
    /**
     * The callback handed to the delegate on each load; each override forwards its event unchanged
     * to the matching base-class notifier.
     */
    private IADN mIADN = new IADNDefault() {
        @Override
        public void onAdVideoCache() {
            callAdVideoCache();
        }

        @Override
        public void onLoadFail(int i, String str) {
            callLoadFail(i, str);
        }

        @Override
        public void onLoadSuccess() {
            callLoadSuccess();
        }

        @Override
        public void onRewardVerify() {
            // Every reward-verify event is reported as verified: the item built here has a null
            // name, amount 0 and no custom data, and rewardVerify returns true, so nothing about
            // the reward is passed through from the delegate.
            callRewardVideoRewardVerify(new MediationRewardItem(){

                @Override
                public String getRewardName() {
                    return null;
                }

                @Override
                public float getAmount() {
                    return 0;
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
        public void onRewardVideoAdClick() {
            callRewardVideoAdClick();
        }

        @Override
        public void onRewardVideoAdClosed() {
            callRewardVideoAdClosed();
        }

        @Override
        public void onRewardVideoAdShow() {
            callRewardVideoAdShow();
        }

        @Override
        public void onRewardVideoComplete() {
            callRewardVideoComplete();
        }

        @Override
        public void onRewardVideoError() {
            callRewardVideoError();
        }

        // Bidding form of load success: the double is passed as the price to
        // callLoadSuccess(double).
        @Override
        public void onLoadSuccess(double i) {
            callLoadSuccess(i);
        }
    };

    public boolean isClientBidding() {
        return getBiddingType() == 1;
    }

    @Override
    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        // The readiness check runs through DialogVisibilityHelper and is given at most 500 ms. For
        // example, if isReady takes 800 ms, get throws a TimeoutException, its stack trace is
        // printed, and the method returns AD_IS_NOT_READY. A null result also falls through to
        // that answer.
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
     * 是否为服务端bidding广告
     */
    public boolean isServerBidding() {
        // Compares the base class's bidding type with 2, while isClientBidding compares it with 1,
        // so a single type value can make at most one of them true.
        return getBiddingType() == 2;
    }

    /**
     * 加载广告
     */
    @Override
    public void load(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig) {
        LOG.I(TAG, "自建ADN激励视频load:adSlot=" + adSlot + ",,serviceConfig=" + serviceConfig);
        if(mIADNloader == null){
            // Created only on the first load, so later loads reuse this delegate.
            mIADNloader = ProxyFactory.createProxy(AdProxy.class).getADNloader("REWARD");
        }
        mIADNloader.load(context , adSlot , serviceConfig , mIADN);
    }

    /**
     * 回传竞价结果
     */
    @Override
    public void receiveBidResult(boolean win, double winnerPrice, int loseReason, Map<String, Object> extra) {
        // The base class receives the bid result before the delegate, and both get the same
        // arguments.
        super.receiveBidResult(win, winnerPrice, loseReason, extra);
        mIADNloader.receiveBidResult(win, winnerPrice, loseReason, extra);
    }

    /**
     * 展示广告
     */
    @Override
    public void showAd(Activity activity) {
        // Uses the delegate that load created; the log line is written only after showAd returns.
        mIADNloader.showAd(activity);
        LOG.I(TAG, "自建ADN激励视频showAd");
    }

}
