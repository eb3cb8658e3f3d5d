/*
 * Dialog base that, once attached, sizes and places its window from getters that subclasses can
 * override (defaults: wrap content, bottom gravity, half dim). show and dismiss go through the
 * BaseDialog$_boostWeave hooks, which then call showDirectly and dismissDirectly.
 */
package com.torbedor.iReader.ui.window;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.dj.cihuai.R;

public class BaseDialog extends Dialog {

    private static final float DEFAULT_DIM_AMOUNT = 0.5f;

    public BaseDialog(Context context) {
        super(context, R.style.DialogYesDimEnabled);
        // 设置点击外部可取消事件
        setCanceledOnTouchOutside(true);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        // 设置点击外部可取消事件
        setCanceledOnTouchOutside(true);
    }

    /**
     * The window exists by this point; the getter results are read only here, on attach.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = getDialogWidth();
        lp.height = getDialogHeight();
        lp.gravity = getDialogGravity();
        // 设置背景色透明
        lp.format = PixelFormat.TRANSLUCENT;
        // Fraction of dimming behind the dialog, from 0 for none to 1.0 for full.
        float dimAmount = getDimAmount(); //0-1.0
        lp.dimAmount = dimAmount;
        lp.x = getOffsetX();
        lp.y = getOffsetY();
        window.setAttributes(lp);
    }

    protected int getDialogWidth() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    protected int getDialogHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    protected int getDialogGravity() {
        return Gravity.BOTTOM;
    }

    protected float getDimAmount() {
        return DEFAULT_DIM_AMOUNT;
    }

    /**
     * 用来修改布局的参数进行偏移
     */
    protected int getOffsetX() {
        return 0;
    }

    /**
     * 用来修改布局的参数进行偏移
     */
    protected int getOffsetY() {
        return 0;
    }

    @Override
    public void show() {
        BaseDialog$_boostWeave.onShowHook(this);
    }

    /**
     * Package-private way in for the hook class; calling show() instead would loop back through
     * the hook.
     */
    void showDirectly() {
        super.show();
    }

    @Override
    public void dismiss() {
        BaseDialog$_boostWeave.onDismissHook(this);
    }

    void dismissDirectly() {
        super.dismiss();
    }
}
