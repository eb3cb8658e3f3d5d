/*
 * Forwards toast requests to APP.showToast, dropping null or empty strings; resource ids are
 * passed through without any check.
 */
package com.torbedor.iReader.ui.view.widget;

import android.text.TextUtils;

import com.torbedor.iReader.app.APP;

/**
 * Short toasts from any thread.
 */
public class ToastHelper {

    public static void show(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            APP.showToast(msg);
        }
    }

    public static void showToast(String msg) {
        show(msg);
    }

    public static void showToast(int resId) {
        APP.showToast(resId);
    }
}
