// Stand-in for the GDT (Tencent ads) SDK's global settings (the SDK is not shipped): it records them.
package com.qq.e.comm.managers.setting;

import java.util.Map;

public class GlobalSetting {
    private static Map<String, Boolean> sConvOptimizeInfo;

    public static void setConvOptimizeInfo(Map<String, Boolean> info) {
        sConvOptimizeInfo = info;
    }
}
