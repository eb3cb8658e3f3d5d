// Stand-in for the phone sign-in bridge the app may give of the Noah (Elravo) ad SDK (the SDK is not shipped).
package com.elravo.api;

public interface ISdkLoginPhone {
    void getLoginPhoneFromApp(String authKey, int timeout, ISdkLoginPhoneGetCallback callback);

    void getPhoneTokenFromApp(String authKey, int timeout, IPhoneTokenGetCallback callback);

    interface ISdkLoginPhoneGetCallback {
        void onSuccess(String phoneNumber, String vendor, String protocolName, String protocolUrl);
        void onFail(String errorMsg);
    }

    interface IPhoneTokenGetCallback {
        void onSuccess(String vendor, String phoneToken);
        void onFail(String errorMsg);
    }
}
