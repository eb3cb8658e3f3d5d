// Stand-in for the Sigmob ad SDK's start listener (the SDK is not shipped).
package com.sigmob.windad;

public interface OnStartListener {
    void onStartFail(String errCode);
    void onStartSuccess();
}
