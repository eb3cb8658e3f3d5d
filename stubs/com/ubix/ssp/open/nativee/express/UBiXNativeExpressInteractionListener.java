// Stand-in for the UBiX ad SDK's express-ad interaction listener (the SDK is not shipped).
package com.ubix.ssp.open.nativee.express;

import android.view.View;

import com.ubix.ssp.open.AdError;

public interface UBiXNativeExpressInteractionListener {
    void onAdExposed();
    void onAdClicked(View view);
    void onAdClosed();
    void onAdRenderSucceed(View view);
    void onAdRenderFailed(AdError adError);
    void onAdExposeFailed(AdError adError);
}
