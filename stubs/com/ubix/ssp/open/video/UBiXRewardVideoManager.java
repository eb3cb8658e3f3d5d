// Stand-in for the UBiX ad SDK's reward-video loader: a load always ends in onError (no ad is ever filled).
package com.ubix.ssp.open.video;

import android.app.Activity;
import android.content.Context;

import com.ubix.ssp.open.AdError;

public class UBiXRewardVideoManager {
    private UBiXRewardVideoAdListener listener;

    public void loadRewardVideoAd(Context context, String slotId, UBiXRewardVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            listener.onError(new AdError(-1, "no ad"));
        }
    }

    public boolean isValid() {
        return false;
    }

    public long getPrice() {
        return 0;
    }

    public void showRewardVideo(Activity activity) {
    }

    public void destroy() {
        listener = null;
    }
}
