// Stand-in for the Sigmob ad SDK's init listener (the SDK is not shipped).
package com.sigmob.windad;

public interface OnInitializationListener {
    void onInitializationFail(String errCode);
    void onInitializationSuccess();
}
