// Stand-in for the BeiZi ad SDK entry: init only keeps its arguments; no ad is ever filled.
package com.beizi.fusion;

import android.content.Context;

public class BeiZis {
    private static String sAppId;
    private static BeiZiCustomController sController;

    public static void init(Context context, String appId, BeiZiCustomController controller) {
        sAppId = appId;
        sController = controller;
    }
}
