/*
 * Adapts an external rewarded-video source to the mediation SDK's custom reward video loader. The
 * first load gets an IADNloader from a proxy under the key REWARD and keeps it, and load,
 * readiness, bid results and show all go to that delegate. The IADN callback object maps the
 * delegate's playback, reward and load events onto the base class's call methods, and builds the
 * reward item on the way. load has to run first, because bid results and show call the delegate
 * directly.
 */
package com.torbedor.we.ad.adn.load;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.reward.MediationCustomRewardVideoLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationRewardItem;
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

public class AdnIntegrateBDRewardLoader extends MediationCustomRewardVideoLoader {

    public static final String TAG = "[OHAYOO][CP][BD][REWARD]";

    /**
     * Null until the first load assigns it; later loads reuse the same instance.
     */
    private IADNloader mIADNloader;

    public boolean isClientBidding() {
        return getBiddingType() == 1;
    }

    public boolean isServerBidding() {
        return getBiddingType() == 2;
    }

    /**
     * Waits at most 500 ms for the delegate's isReady, run on DialogVisibilityHelper's executor.
     * Any timeout, exception or null result prints the stack trace and reports not ready. For
     * example, an isReady call that is still running after 500 ms yields AD_IS_NOT_READY.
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
        LOG.I(TAG, "百度ADN激励视频load:adSlot=" + adSlot + ",,serviceConfig=" + serviceConfig);
        // Only the first load creates the delegate, and the same one is reused afterwards.
        if (mIADNloader == null) {
            mIADNloader = ProxyFactory.createProxy(AdProxy.class).getADNloader("REWARD");
        }
        // mIADN already exists here because field initializers run during construction; the
        // delegate reports success, failure and price through it.
        mIADNloader.load(context, adSlot, serviceConfig, mIADN);
    }

    @Override
    public void receiveBidResult(boolean isWin, double winnerPrice, int loseReason, Map<String, Object> extraParams) {
        // The base class is told of the auction outcome first, and the delegate afterwards.
        super.receiveBidResult(isWin, winnerPrice, loseReason, extraParams);
        mIADNloader.receiveBidResult(isWin, winnerPrice, loseReason, extraParams);
    }

    @Override
    public void showAd(Activity activity) {
        // The delegate shows the ad; show, reward and close events come back through mIADN rather
        // than from this call.
        mIADNloader.showAd(activity);
        LOG.I(TAG, "百度ADN激励视频showAd");
    }

    /**
     * Forwards each delegate event to the matching base-class call method; events not overridden
     * fall back to IADNDefault.
     */
    private IADN mIADN = new IADNDefault() {
        @Override
        public void onRewardVideoAdShow() {
            callRewardVideoAdShow();
        }

        @Override
        public void onRewardVideoComplete() {
            callRewardVideoComplete();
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
        public void onRewardVerify() {
            // The reward item passed on always reports a verified reward, with a null name, an
            // amount of 0 and null custom data. The delegate's reward event carries no details, so
            // none can be passed on.
            callRewardVideoRewardVerify(new MediationRewardItem() {
                @Override
                public boolean rewardVerify() {
                    return true;
                }

                @Override
                public String getRewardName() {
                    return null;
                }

                @Override
                public float getAmount() {
                    return 0;
                }

                @Override
                public Map<String, Object> getCustomData() {
                    return null;
                }
            });
        }

        @Override
        public void onRewardVideoError() {
            callRewardVideoError();
        }

        // A finished video cache is passed on to the mediation layer.
        @Override
        public void onAdVideoCache() {
            callAdVideoCache();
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
            // Hands the reported price to the base class together with the successful load.
            callLoadSuccess(price);
        }
    };
}
