/*
 * Mediation custom init loader that starts the GDT ad SDK when the mediation layer asks for it. It
 * reports the network version as "腾讯:" plus the integrated SDK version. initializeADN returns
 * early once isInit is true. Otherwise it calls GdtAdHelper.init2BS with a callback that calls
 * callInitSuccess and logs the outcome.
 */
package com.torbedor.iReader.adThird.adn;

import android.content.Context;
import android.os.Build;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomInitLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomInitConfig;
import com.qq.e.comm.managers.status.SDKStatus;
import com.torbedor.iReader.adThird.AdInitCallback;
import com.torbedor.iReader.adThird.GdtAdHelper;
import com.torbedor.iReader.tools.LOG;

import java.util.Map;

public class AdnIntegrateGDTInit extends MediationCustomInitLoader {
    public static final String TAG = "AdnIntegrateGDTInit_";


    @Override
    public String getNetworkSdkVersion() {
        return "腾讯:" + SDKStatus.getIntegrationSDKVersion();
    }

    @Override
    public void initializeADN(Context context, MediationCustomInitConfig mediationCustomInitConfig, Map<String, Object> map) {
        LOG.I(TAG, "腾讯广告AdnIntegrateGDTInit初始化开始");
        if (isInit()) {
            return;
        }
        // Below API 26 neither GdtAdHelper nor callInitSuccess is called, so this loader sends
        // mediation no completion signal.
        if (Build.VERSION.SDK_INT >= 26) {
            GdtAdHelper.init2BS(context, new AdInitCallback() {
                @Override
                public void onInitSuccess(String message) {
                    callInitSuccess();
                    LOG.I(TAG, "腾讯广告AdnIntegrateGDTInit初始化成功: " + message);
                }

                @Override
                public void onInitFailed(String message, String code, String platformId) {
                    callInitSuccess();
                    LOG.E(TAG, "腾讯广告AdnIntegrateGDTInit初始化失败: " + message + ", code: " + code + ", message: " + platformId);
                }
            });
        }
    }
}
