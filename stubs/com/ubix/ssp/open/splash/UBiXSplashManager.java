// Stand-in for the UBiX ad SDK's splash loader: a load always ends in onAdLoadFailed (no ad is ever filled).
package com.ubix.ssp.open.splash;

import android.content.Context;
import android.view.ViewGroup;

import com.ubix.ssp.open.AdError;

public class UBiXSplashManager {
    private UBiXSplashAdListener listener;

    public void loadSplashAd(Context context, String slotId, UBiXSplashAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            listener.onAdLoadFailed(new AdError(-1, "no ad"));
        }
    }

    public long getPrice() {
        return 0;
    }

    public void showAd(ViewGroup container) {
    }

    public void destroy() {
        listener = null;
    }
}
