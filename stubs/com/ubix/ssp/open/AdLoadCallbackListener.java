// Stand-in for the UBiX ad SDK's init/load callback (the SDK is not shipped).
package com.ubix.ssp.open;

public interface AdLoadCallbackListener {
    void onError(AdError adError);
    void onSuccess();
}
