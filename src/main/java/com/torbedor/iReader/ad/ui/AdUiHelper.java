/*
 * Shows a message-only AlertDialog with the coin count and an OK button that just closes it; a
 * null or finishing Activity gets nothing.
 */
package com.torbedor.iReader.ad.ui;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * 不出广告时的领奖弹窗：只用文字告诉用户得了多少金币
 */
public class AdUiHelper {

    private AdUiHelper() {
    }

    public static void showAdDialog(Activity activity, String coinNum) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("恭喜获得" + coinNum + "金币")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
