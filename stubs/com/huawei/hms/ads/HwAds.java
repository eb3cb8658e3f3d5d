// Stand-in for the Huawei ads SDK entry; init is recorded and no ad is ever served.
package com.huawei.hms.ads;

import android.content.Context;

public class HwAds {
    private static boolean sInitialized;

    public static void init(Context context) {
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }
}
