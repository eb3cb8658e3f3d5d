package com.dj.cihuai.widget;

import android.widget.Toast;

/**
 * Shows toasts from any thread; a toast that can't be shown is dropped.
 */
public class ToastProxy {

    public static void show(Toast toast) {
        com.dj.cihuai.util.ChapListCallback.showToast(toast);
    }
}
