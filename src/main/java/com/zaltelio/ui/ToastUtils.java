/*
 * Shows toasts from string resources or raw text, and hands every one to
 * ChapListCallback.showToast for display. All methods but one reuse sharedToast, which is created
 * lazily with the BaseUtils context on first use. Each call on it only sets new text, so a later
 * message replaces an earlier one instead of adding another toast. The styled variant instead
 * builds a fresh Toast with a custom view on every call.
 */
package com.zaltelio.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.dj.cihuai.helper.ChapListCallback;
import com.zaltelio.core.R;
import com.zaltelio.utils.BaseUtils;

public class ToastUtils {

    /**
     * Created by whichever method first finds it null, and reused after that. Its duration is
     * fixed at that moment.
     */
    private static Toast sharedToast;

    /**
     * 显示某个Toast
     *
     * @param resId
     */
    public static void showToast(@StringRes int resId) {
        if (sharedToast == null) {
            sharedToast = Toast.makeText(BaseUtils.getContext(), null, Toast.LENGTH_SHORT);
        }
        sharedToast.setText(resId);
        ChapListCallback.showToast(sharedToast);
    }

    public static void showStyledToast(String content) {
        try {
            // A new Toast is built on each call around a TextView with white text on a drawable
            // background. The padding is 16dp left and right and 8dp top and bottom, converted to
            // pixels through DpUtils. Any Throwable is swallowed, so a failure here simply shows
            // nothing.
            Toast toast = new Toast(BaseUtils.getContext());
            TextView textView = new TextView(BaseUtils.getContext());
            textView.setText(content);
            textView.setTextColor(Color.WHITE);
            textView.setBackgroundResource(R.drawable.ubix_feedback_toast_bg);
            textView.setPadding(
                    DpUtils.dpToPx(16.0F),
                    DpUtils.dpToPx(8.0F),
                    DpUtils.dpToPx(16.0F),
                    DpUtils.dpToPx(8.0F)
            );
            toast.setView(textView);
            ChapListCallback.showToast(toast);
        }catch (Throwable throwable) {
        }
    }

    /**
     * 显示某个Toast
     *
     * @param resId
     */
    public static void showShortToast(@StringRes int resId) {
        if (sharedToast == null) {
            sharedToast = Toast.makeText(BaseUtils.getContext(), null, Toast.LENGTH_SHORT);
        }
        sharedToast.setText(resId);
        ChapListCallback.showToast(sharedToast);
    }

    public static void showShortTextToast(String text) {
        if (sharedToast == null) {
            sharedToast = Toast.makeText(BaseUtils.getContext(), null, Toast.LENGTH_SHORT);
        }
        sharedToast.setText(text);
        ChapListCallback.showToast(sharedToast);
    }

    public static void showCenteredToast(@StringRes int resId) {
        if (sharedToast == null) {
            sharedToast = Toast.makeText(BaseUtils.getContext(), null, Toast.LENGTH_SHORT);
        }
        sharedToast.setText(resId);
        // Takes the android.R.id.message TextView from the toast's default view to center its
        // text. Nothing resets this gravity afterwards, so later calls on sharedToast stay
        // centered too.
        TextView v = (TextView) sharedToast.getView().findViewById(android.R.id.message);
        v.setGravity(Gravity.CENTER);
        ChapListCallback.showToast(sharedToast);
    }

    public static void showCenteredTextToast(String text) {
        if (sharedToast == null) {
            sharedToast = Toast.makeText(BaseUtils.getContext(), null, Toast.LENGTH_SHORT);
        }
        sharedToast.setText(text);
        TextView v = (TextView) sharedToast.getView().findViewById(android.R.id.message);
        v.setGravity(Gravity.CENTER);
        ChapListCallback.showToast(sharedToast);
    }

    /**
     * 显示某个Toast
     *
     * @param text
     */
    public static void showLongToast(String text) {
        // LENGTH_LONG applies only if this call creates sharedToast. For example, after
        // showShortTextToast has run, showLongToast reuses the existing toast and still shows for
        // the short duration. In the same way, a toast first created here makes later "short"
        // calls long.
        if (sharedToast == null) {
            sharedToast = Toast.makeText(BaseUtils.getContext(), null, Toast.LENGTH_LONG);
        }
        sharedToast.setText(text);
        ChapListCallback.showToast(sharedToast);
    }

}
