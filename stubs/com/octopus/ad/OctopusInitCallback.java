// Stand-in for the Octopus (ShengYing) ad SDK's init callback (the SDK is not shipped).
package com.octopus.ad;

public interface OctopusInitCallback {
    void onSuccess();

    void onFailed(int code, String msg);
}
