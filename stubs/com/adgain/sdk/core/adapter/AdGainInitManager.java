// Stand-in for the AdGain ad SDK's init manager (the SDK is not shipped): it keeps the controller.
package com.adgain.sdk.core.adapter;

import com.adgain.sdk.api.CustomController;

public class AdGainInitManager {
    private static final AdGainInitManager sInstance = new AdGainInitManager();
    private CustomController controller;

    public static AdGainInitManager getInstance() {
        return sInstance;
    }

    public void setAdGainController(CustomController controller) {
        this.controller = controller;
    }
}
