// Stand-in for the Sigmob ad SDK entry: init and start fail, since no ad network is present.
package com.sigmob.windad;

import android.content.Context;

public class WindAds {
    private static final WindAds sInstance = new WindAds();

    public static WindAds sharedAds() {
        return sInstance;
    }

    public void init(Context context, WindAdOptions options, OnInitializationListener listener) {
        if (listener != null) {
            listener.onInitializationFail("ad sdk not installed");
        }
    }

    public void start(OnStartListener listener) {
        if (listener != null) {
            listener.onStartFail("ad sdk not installed");
        }
    }
}
