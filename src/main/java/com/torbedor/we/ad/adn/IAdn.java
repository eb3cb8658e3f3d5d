/*
 * Groups the contracts between the mediation layer's custom loaders and the loaders in the ad
 * module. IADN carries load, bidding-price, reward-video, interstitial and splash events back to
 * the mediation layer. IADNDefault gives empty bodies so a listener overrides only what it needs.
 * IADNloader is the lifecycle a loader exposes: load with the slot, config and listener, check
 * readiness, show, take the bid result, then destroy.
 */
package com.torbedor.we.ad.adn;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;

import java.util.Map;

/**
 * 自建ADN：聚合层的自定义加载器（load 包）与广告模块内加载器之间的接口
 */
public class IAdn {

    /**
     * 广告模块内加载器回报给聚合层的事件
     */
    public interface IADN {
        void onLoadSuccess();

        /**
         * Variant that reports a price with the success.
         */
        void onLoadSuccess(double price);

        /**
         * Failure with a numeric code and message text.
         */
        void onLoadFail(int code, String msg);

        void onAdVideoCache();

        void onRewardVerify();

        void onRewardVideoAdClick();

        void onRewardVideoAdClosed();

        void onRewardVideoAdShow();

        void onRewardVideoComplete();

        void onRewardVideoError();

        void onInterstitialAdClicked();

        void onInterstitialAdClosed();

        void onInterstitialAdLeftApplication();

        void onInterstitialAdOpened();

        void onInterstitialAdShow();

        void onSplashAdClicked();

        void onSplashAdDismiss();

        void onSplashAdShow();

        void onSplashAdSkip();
    }

    /**
     * 空实现，各加载器只覆写自己关心的事件
     */
    public static class IADNDefault implements IADN {
        @Override
        public void onLoadSuccess() {
        }

        @Override
        public void onLoadSuccess(double price) {
        }

        @Override
        public void onLoadFail(int code, String msg) {
        }

        @Override
        public void onAdVideoCache() {
        }

        @Override
        public void onRewardVerify() {
        }

        @Override
        public void onRewardVideoAdClick() {
        }

        @Override
        public void onRewardVideoAdClosed() {
        }

        @Override
        public void onRewardVideoAdShow() {
        }

        @Override
        public void onRewardVideoComplete() {
        }

        @Override
        public void onRewardVideoError() {
        }

        @Override
        public void onInterstitialAdClicked() {
        }

        @Override
        public void onInterstitialAdClosed() {
        }

        @Override
        public void onInterstitialAdLeftApplication() {
        }

        @Override
        public void onInterstitialAdOpened() {
        }

        @Override
        public void onInterstitialAdShow() {
        }

        @Override
        public void onSplashAdClicked() {
        }

        @Override
        public void onSplashAdDismiss() {
        }

        @Override
        public void onSplashAdShow() {
        }

        @Override
        public void onSplashAdSkip() {
        }
    }

    /**
     * 广告模块内的加载器
     */
    public interface IADNloader {
        /**
         * Events for this load are reported through the given listener.
         */
        void load(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig, IADN listener);

        boolean isReady();

        /**
         * One overload shows over an Activity, the other inside a supplied container.
         */
        void showAd(Activity activity);

        void showAd(ViewGroup container);

        /**
         * Delivers the bidding outcome: whether this loader won, the winning price, a loss reason
         * and extra values.
         */
        void receiveBidResult(boolean win, double winnerPrice, int loseReason, Map<String, Object> extra);

        void destroy();
    }
}
