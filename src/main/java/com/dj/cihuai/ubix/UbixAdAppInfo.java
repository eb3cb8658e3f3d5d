/*
 * Adapts a UBiX native ad's download-app details to the AnyThink app-info type by reading each
 * value live from the wrapped ad on every call, so values follow the ad's current state.
 */
package com.dj.cihuai.ubix;

import com.anythink.core.api.ATAdAppInfo;
import com.ubix.ssp.open.nativee.NativeAd;

public class UbixAdAppInfo extends ATAdAppInfo {

    private final NativeAd nativeAd;

    public UbixAdAppInfo(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public String getAppName() {
        return nativeAd.getAppName();
    }

    public String getAppDesc() {
        // The description and download count are not taken from the ad; both always return an
        // empty string.
        return "";
    }

    @Override
    public String getAppPackageName() {
        return nativeAd.getAppPackageName();
    }

    @Override
    public String getPublisher() {
        return nativeAd.getAppPublisher();
    }

    @Override
    public String getAppVersion() {
        return nativeAd.getAppVersion();
    }

    @Override
    public String getAppPermissonUrl() {
        return nativeAd.getAppPermissionLink();
    }

    @Override
    public String getAppPrivacyUrl() {
        return nativeAd.getAppPrivacyLink();
    }

    @Override
    public long getAppSize() {
        return nativeAd.getAppDownloadSize();
    }

    @Override
    public String getDownloadCount() {
        return "";
    }
}
