package com.dj.cihuai.ad;

import android.content.Context;
import android.text.TextUtils;

import com.ubix.ssp.open.AdError;
import com.ubix.ssp.open.AdLoadCallbackListener;

/**
 * Starts the UBiX ad SDK once per app id for the UBiX adapters. The SDK itself is not part of this
 * build, so starting it fails and the adapters report a load failure (no ad is filled).
 */
public class UbixSdkWrapper {

    public static final int ERROR_NO_APP_ID = -1;
    public static final int ERROR_SDK_MISSING = -2;

    private static final UbixSdkWrapper sInstance = new UbixSdkWrapper();

    public static UbixSdkWrapper getInstance() {
        return sInstance;
    }

    public void init(Context context, String appId, AdLoadCallbackListener listener) {
        if (listener == null) {
            return;
        }
        if (context == null || TextUtils.isEmpty(appId)) {
            listener.onError(new AdError(ERROR_NO_APP_ID, "no app id"));
            return;
        }
        listener.onError(new AdError(ERROR_SDK_MISSING, "UBiX SDK not available"));
    }
}
