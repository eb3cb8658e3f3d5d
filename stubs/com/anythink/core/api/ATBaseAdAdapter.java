// Stand-in for the AnyThink (TopOn) SDK's custom-adapter base (the SDK is not shipped; nothing loads adapters).
package com.anythink.core.api;

import android.content.Context;

import java.util.Map;

public abstract class ATBaseAdAdapter {
    protected ATCustomLoadListener mLoadListener;

    public abstract void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra);

    public abstract String getNetworkName();

    public abstract String getNetworkSDKVersion();

    public abstract String getNetworkPlacementId();

    public abstract boolean isAdReady();

    public abstract void destory();

    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra, ATBiddingListener biddingListener) {
        return false;
    }
}
