// Stand-in for the UBiX ad SDK's native-ad interaction listener (the SDK is not shipped).
package com.ubix.ssp.open.nativee;

import android.view.View;

import com.ubix.ssp.open.AdError;

public interface UBiXNativeInteractionListener {
    void onAdExposed();
    void onAdClicked(View view);
    void onAdClosed();
    void onAdExposeFailed(AdError adError);
}
