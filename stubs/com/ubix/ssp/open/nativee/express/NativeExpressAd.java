// Stand-in for the UBiX ad SDK's express ad (the SDK is not shipped; no express ad is ever loaded).
package com.ubix.ssp.open.nativee.express;

import android.view.View;

public interface NativeExpressAd {
    View getNativeExpressView();
    boolean isVideoAd();
    void renderExpressNativeAd(UBiXNativeExpressInteractionListener listener);
    void setNativeExpressVideoListener(UBiXNativeExpressVideoListener listener);
    void destroy();
}
