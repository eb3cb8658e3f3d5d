/*
 * Mediation custom init loader that, on one initializeADN call, starts the app's own set of ad
 * SDKs by calling each helper's init entry in a fixed order. Afterwards it signals success to the
 * mediation layer. Repeat calls return early once isInit is true. getNetworkSdkVersion reports one
 * string combining the versions of several bundled SDKs.
 */
package com.torbedor.iReader.adThird.adn;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.anythink.core.api.ATSDK;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.MediationCustomInitLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomInitConfig;
import com.galtedor.adsdk.GaltedorSDK;
import com.qumeng.advlib.api.AiClkAdManager;
import com.torbedor.iReader.adThird.AdSdkInitQm;
import com.torbedor.iReader.adThird.CySdkHolder;
import com.torbedor.iReader.adThird.FlSdkHolder;
import com.torbedor.iReader.adThird.GlxhSdkHolder;
import com.torbedor.iReader.adThird.HwSdkHolder;
import com.torbedor.iReader.adThird.JyAdManagerHolder;
import com.torbedor.iReader.adThird.MeishuAdHelper;
import com.torbedor.iReader.adThird.NoahAdHelper;
import com.torbedor.iReader.adThird.ShengYingAdHelper;
import com.torbedor.iReader.adThird.SigmobAdHelper;
import com.torbedor.iReader.adThird.TATUAdHelper;
import com.torbedor.iReader.adThird.TanxAdHelper;
import com.torbedor.iReader.adThird.UBIXHelper;
import com.torbedor.iReader.tools.LOG;

import java.util.Map;

public class AdnIntegrateInit extends MediationCustomInitLoader {
    public static final String TAG = "AdnIntegrateInit_";

    @Override
    public String getNetworkSdkVersion() {
        String version = GaltedorSDK.getVersion();
        AiClkAdManager.getInstance();
        return "枫栏:" + version +
                "趣盟:" + AiClkAdManager.getSdkVersion() +
                "taku:" + ATSDK.getSDKVersionName() +
                "传阅:800019";
    }

    @Override
    public void initializeADN(Context context, MediationCustomInitConfig mediationCustomInitConfig, Map<String, Object> map) {
        LOG.I(TAG, "自建AdnIntegrateInit初始化开始");
        if (isInit()) {
            return;
        }
        // Below API 26 none of the SDKs start and callInitSuccess is not called, so the mediation
        // layer gets no success signal from this loader.
        if (Build.VERSION.SDK_INT >= 26) {
            ShengYingAdHelper.INSTANCE.init2BS(context);
            CySdkHolder.ensureInit();
            // The context passed in must be an Application instance. Otherwise this cast throws
            // ClassCastException, and every later helper call and callInitSuccess are skipped.
            FlSdkHolder.initSync((Application) context);
            AdSdkInitQm.init2BS(context);
            TATUAdHelper.INSTANCE.init2BS();
            TanxAdHelper.init2BS(context);
            HwSdkHolder.init2BS(context);
            SigmobAdHelper.initSync(context);
            UBIXHelper.INSTANCE.init2BS(context);
            GlxhSdkHolder.init2BS(context);
            JyAdManagerHolder.init2BS(context);
            MeishuAdHelper.init2BS(context);
            NoahAdHelper.init2BS(context);
            // Reached only after every helper call has returned; an exception from any of them
            // propagates out before success is signalled.
            callInitSuccess();
            LOG.I(TAG, "自建AdnIntegrateInit初始化成功");
        }
    }
}
