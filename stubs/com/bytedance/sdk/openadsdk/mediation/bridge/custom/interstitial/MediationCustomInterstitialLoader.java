// Stand-in for the Pangle mediation custom-network interstitial loader (the SDK is not shipped; nothing drives it, so no ad is shown).
package com.bytedance.sdk.openadsdk.mediation.bridge.custom.interstitial;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class MediationCustomInterstitialLoader {
    /** What the loader reported, in order; the mediation layer that would read it is absent. */
    protected final List<String> events = new ArrayList<>();
    private boolean bidWin;
    private double winnerPrice;

    public abstract void load(Context context, AdSlot adSlot, MediationCustomServiceConfig serviceConfig);

    public abstract void showAd(Activity activity);

    public MediationConstant.AdIsReadyStatus isReadyCondition() {
        return MediationConstant.AdIsReadyStatus.AD_IS_NOT_READY;
    }

    /** 0: normal, 1: client bidding, 2: server bidding. */
    public int getBiddingType() {
        return 0;
    }

    public void receiveBidResult(boolean win, double winnerPrice, int loseReason, Map<String, Object> extra) {
        this.bidWin = win;
        this.winnerPrice = winnerPrice;
    }

    public void onDestroy() {
        events.add("destroy");
    }

    public void callLoadSuccess() {
        events.add("loadSuccess");
    }

    /**
     * Only adds an entry such as "loadSuccess:12.5" to events, where the SDK passes the load
     * result on to the mediation layer.
     */
    public void callLoadSuccess(double price) {
        events.add("loadSuccess:" + price);
    }

    public void callLoadFail(int code, String msg) {
        events.add("loadFail:" + code + ":" + msg);
    }

    public void callInterstitialAdClick() {
        events.add("callInterstitialAdClick");
    }

    public void callInterstitialAdLeftApplication() {
        events.add("callInterstitialAdLeftApplication");
    }

    public void callInterstitialAdOpened() {
        events.add("callInterstitialAdOpened");
    }

    public void callInterstitialClosed() {
        events.add("callInterstitialClosed");
    }

    public void callInterstitialShow() {
        events.add("callInterstitialShow");
    }
}
