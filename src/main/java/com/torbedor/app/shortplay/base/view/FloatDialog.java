/*
 * A wrap-content floating dialog with a transparent, edge-to-edge window that does not take input
 * focus. Its show and dismiss are routed through FloatDialog$_boostWeave, so the ad-state hooks
 * run before the real Dialog methods.
 */
package com.torbedor.app.shortplay.base.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.dj.cihuai.R;

public class FloatDialog extends Dialog {


    public FloatDialog(@NonNull Context context, int themeResId, View contentView) {
        super(context, R.style.AppDialogTheme);
        init(contentView);
    }

    private void init(View contentView) {
        setContentView(contentView);

        Window window = getWindow();
        if (window == null) return;
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The assignment replaces every flag the window had with FLAG_NOT_FOCUSABLE, so the dialog
        // takes no input focus and the window behind keeps it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        window.setAttributes(params);
        // Touches outside the dialog do not cancel it.
        setCanceledOnTouchOutside(false);

        View decorView = window.getDecorView();
        window.setBackgroundDrawable(new ColorDrawable(0));
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the transparent status and navigation bar
        // colours set next to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        // FIRST_SUB_WINDOW makes this a sub-window attached to its owning window rather than a
        // separate application window.
        window.setType(WindowManager.LayoutParams.FIRST_SUB_WINDOW);
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    // Original Dialog.dismiss(), called by the woven hook; failures are swallowed
    final void originalDismiss() {
        try {
            super.dismiss();
        } catch (Throwable e) {
        }
    }

    // Original Dialog.show(), called by the woven hook; failures are swallowed
    final void originalShow() {
        try {
            super.show();
        } catch (Throwable e) {
        }
    }


    public FloatDialog(@NonNull Context context, View view) {
        super(context, R.style.AppDialogTheme);
        init(view);
    }

    @Override
    public void dismiss() {
        // Goes through the hook instead of super.dismiss(); the hook ends by calling
        // originalDismiss, which reaches Dialog.dismiss.
        FloatDialog$_boostWeave.DialogMidDrawAdProxy_proxyDismiss(this);
    }

    @Override
    public void show() {
        // The hook runs the ad-state checks first and then calls originalShow, which reaches
        // Dialog.show.
        FloatDialog$_boostWeave.DialogMidDrawAdProxy_proxyShow(this);
    }

}
