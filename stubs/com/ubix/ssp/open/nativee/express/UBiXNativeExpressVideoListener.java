// Stand-in for the UBiX ad SDK's express-ad video listener (the SDK is not shipped).
package com.ubix.ssp.open.nativee.express;

import com.ubix.ssp.open.AdError;

public interface UBiXNativeExpressVideoListener {
    void onVideoStart();
    void onVideoPause();
    void onVideoResume();
    void onVideoProgressUpdate(long progress, long duration);
    void onVideoComplete();
    void onVideoError(AdError adError);
}
