// Stand-in for the GDT (Tencent ads) SDK's version status (the SDK is not shipped).
package com.qq.e.comm.managers.status;

public class SDKStatus {
    public static String getIntegrationSDKVersion() {
        return "stub";
    }
}
