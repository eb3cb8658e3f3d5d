// Stand-in for the UBiX ad SDK's native-ad video listener (the SDK is not shipped).
package com.ubix.ssp.open.nativee;

import com.ubix.ssp.open.AdError;

public interface UBiXNativeVideoListener {
    void onVideoStart();
    void onVideoPause();
    void onVideoResume();
    void onVideoProgressUpdate(long progress, long duration);
    void onVideoComplete();
    void onVideoError(AdError adError);
}
