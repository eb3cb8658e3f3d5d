// Stand-in for the UBIX mediation SDK's init callback (the SDK is not shipped).
package com.zaltelio.core.api;

public interface UMNInitCallBack {
    void onFail(int code, String msg);

    void onSucc();
}
