// Stand-in for the Kuaishou ad SDK's init callback (the SDK is not shipped).
package com.kwad.sdk.api;

public interface KsInitCallback {
    void onFail(int code, String msg);
    void onSuccess();
}
