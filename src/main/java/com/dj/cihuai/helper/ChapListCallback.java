package com.dj.cihuai.helper;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts from any thread: off the main thread the toast is posted to it, and a failing show
 * (a window token already gone) is dropped.
 */
public class ChapListCallback {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showToast(final Toast toast) {
        if (toast == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    showToast(toast);
                }
            });
            return;
        }
        try {
            toast.show();
        } catch (RuntimeException e) {
            // the toast's window could not be added; nothing to show
        }
    }
}
