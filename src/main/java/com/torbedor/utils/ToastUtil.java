/*
 * Shows centered toast messages built from the toast_ui_layout view, either plain text or text
 * with a success or failure icon. Each public overload takes text or a string resource id. A
 * resource id is resolved through the context from ContextUtils before it reaches one of the two
 * private builders. The builders return at once when that context is null. Otherwise they build
 * the toast inside HandlerUtil.runOnUiThread and pass it to ChapListCallback.show instead of
 * showing it directly.
 */
package com.torbedor.utils;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.dj.cihuai.ui.ChapListCallback;
import com.torbedor.app.R;

public class ToastUtil {


    /**
     * 普通文字提示消息
     */
    public static void centerShow(CharSequence text) {
        showMessageWithoutIcon(text);
    }

    public static void centerShow(@StringRes int resid) {
        // The null check comes before the resource lookup because getString is called on that
        // context, so a missing context makes the call do nothing.
        if (ContextUtils.getContext() == null)
            return;
        centerShow(ContextUtils.getContext().getResources().getString(resid));
    }


    public static void showFailure(CharSequence text) {
        showMessageWithIcon(false, text);
    }

    private static void showMessageWithIcon(boolean isSuccess, CharSequence text) {
        if (ContextUtils.getContext() == null) return;
        // View inflation and toast setup are deferred into the block handed to
        // HandlerUtil.runOnUiThread, and the context is read again inside that block.
        HandlerUtil.runOnUiThread(() -> {
            Toast mToast = new Toast(ContextUtils.getContext());
            View view = LayoutInflater.from(ContextUtils.getContext()).inflate(R.layout.toast_ui_layout, null, false);
            TextView textView = (TextView) view.findViewById(R.id.toast_text_message);
            textView.setVisibility(View.VISIBLE);
            ImageView imageView = (ImageView) view.findViewById(R.id.toast_ui_img);
            imageView.setVisibility(View.VISIBLE);
            // isSuccess only picks the icon; the text, gravity and duration are the same for both
            // outcomes.
            imageView.setImageResource(isSuccess ? R.drawable.icon_toast_success
                    : R.drawable.icon_toast_failure);
            textView.setText(text);
            mToast.setView(view);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            // Duration 0 is the value of Toast.LENGTH_SHORT.
            mToast.setDuration(0);
            ChapListCallback.show(mToast);
        });
    }

    private static void showMessageWithoutIcon(CharSequence text) {
        if (ContextUtils.getContext() == null) return;
        HandlerUtil.runOnUiThread(() -> {
            Toast mToast = new Toast(ContextUtils.getContext());
            View view = LayoutInflater.from(ContextUtils.getContext()).inflate(R.layout.toast_ui_layout, null, false);
            TextView textView = (TextView) view.findViewById(R.id.toast_text_message);
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
            mToast.setView(view);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.setDuration(0);
            ChapListCallback.show(mToast);
        });
    }

    public static void showFailure(@StringRes int resid) {
        if (ContextUtils.getContext() == null)
            return;
        showMessageWithIcon(false, ContextUtils.getContext().getResources().getString(resid));
    }

    /**
     * Follows the same path as centerShow, so the duration comes from the short value set in
     * showMessageWithoutIcon.
     */
    public static void showShort(String text) {
        centerShow(text);
    }

    public static void showShort(@StringRes int resid) {
        centerShow(resid);
    }

    public static void showSucceed(CharSequence text) {
        showMessageWithIcon(true, text);
    }

    public static void showSucceed(@StringRes int resid) {
        if (ContextUtils.getContext() == null)
            return;
        showMessageWithIcon(true, ContextUtils.getContext().getResources().getString(resid));
    }
}
