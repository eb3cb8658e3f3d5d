// Stand-in for the Pangle mediation custom-network init loader (the SDK is not shipped; nothing drives it).
package com.bytedance.sdk.openadsdk.mediation.bridge.custom;

import android.content.Context;

import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomInitConfig;

import java.util.Map;

public abstract class MediationCustomInitLoader {
    private volatile boolean init;

    public abstract String getNetworkSdkVersion();

    public abstract void initializeADN(Context context, MediationCustomInitConfig config, Map<String, Object> extra);

    public boolean isInit() {
        return init;
    }

    public void callInitSuccess() {
        init = true;
    }
}
