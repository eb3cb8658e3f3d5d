// Stand-in for the Tanx ad SDK's init listener (the SDK is not shipped).
package com.alimm.tanx.core;

public interface TanxInitListener {
    void error(int code, String msg);
    void succ();
}
