/*
 * An abstract FrameLayout that holds a subclass's layout and presents it inside a lazily created
 * BaseDialog. At construction it records the requested orientation, taken from the Activity
 * context or else from ActivityStack's top activity, and lets initView bind the inflated layout
 * before adding it. show builds the dialog on first use, shows it, and can schedule
 * dismissRunnable after showDuration milliseconds. dismiss closes the dialog, cancels that pending
 * runnable and drops the dialog, so the next show builds a new one.
 */
package com.torbedor.app.shortplay.player.ui.dialog.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.dj.cihuai.R;
import com.torbedor.utils.ActivityStack;
import com.torbedor.utils.ContextUtils;

public abstract class BaseDialogView extends FrameLayout {
    protected BaseDialog dialog;

    private OnShowOrDismissListener onShowOrDismissListener;

    /**
     * This stays portrait when the context is not an Activity and there is no live top activity.
     */
    protected int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    /**
     * The handler is bound to the main looper, so the timed dismiss runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * This class only reads this value, passing it to onDismiss.
     */
    protected boolean isDismissByToOtherPage = false;

    public BaseDialogView(@NonNull Context context) {
        super(context);
        if (context instanceof Activity) {
            orientation = ((Activity) context).getRequestedOrientation();
        } else {
            Activity activity = ActivityStack.getInstance().getTopActivity();
            if (activity != null && !activity.isFinishing()) {
                orientation = activity.getRequestedOrientation();
            }
        }

        setBackgroundColor(Color.TRANSPARENT);
        ContextUtils.getContext().setTheme(R.style.MaterialTheme);
        // attachToRoot is false, so the child gets FrameLayout params from its XML. initView sees
        // the view before it is attached.
        View view = LayoutInflater.from(context).inflate(getLayoutId(), this, false);
        initView(view);
        addView(view);
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View view);

    protected void onDialogSet(BaseDialog dialog) {
    }

    /**
     * Integer.MAX_VALUE means stay open until dismissed; a subclass that returns 3000 is closed 3
     * seconds after show.
     */
    protected int showDuration() {
        return Integer.MAX_VALUE;
    }

    /**
     * The dialog is reused only while non-null. The listeners are wired only when the dialog is
     * built, so setOnShowOrDismissListener must come before show to receive callbacks.
     */
    private void attachDialog() {
        if (dialog == null) {
            dialog = new BaseDialog(getContext(), getDialogTheme());
            dialog.setContentView(this);
            dialog.setOrientation(orientation);
            if (onShowOrDismissListener != null) {
                dialog.setOnDismissListener(this::notifyDismiss);
                dialog.setOnShowListener(this::notifyShow);
            }
            setWindowStyle(dialog);
        }
        dialog.show();
        // onDialogSet runs after every show, not just the first, with the dialog already visible.
        onDialogSet(dialog);
    }

    private void notifyDismiss(DialogInterface dialogInterface) {
        if (onShowOrDismissListener == null) return;
        onShowOrDismissListener.onDismiss(isDismissByToOtherPage);
    }

    private void notifyShow(DialogInterface dialogInterface) {
        if (onShowOrDismissListener == null) return;
        onShowOrDismissListener.onShow();
    }

    protected void setWindowStyle(BaseDialog dialog) {
    }

    public interface OnShowOrDismissListener {
        void onShow();

        void onDismiss(boolean isDismissByOther);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            // Removing the runnable keeps a pending timed dismiss from closing a dialog shown
            // later.
            handler.removeCallbacks(dismissRunnable);
            // Clearing the dialog makes the next show build a fresh one.
            dialog = null;
        }
    }

    protected int getDialogTheme() {
        return R.style.BaseDialog;
    }

    protected boolean isLandScape() {
        return orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void setOnShowOrDismissListener(OnShowOrDismissListener listener) {
        this.onShowOrDismissListener = listener;
    }

    public void show() {
        attachDialog();
        if (showDuration() != Integer.MAX_VALUE) {
            handler.postDelayed(dismissRunnable, showDuration());
        }
    }

    /**
     * removeCallbacks matches by this exact instance, so the field must stay the one posted in
     * show.
     */
    Runnable dismissRunnable = this::dismiss;
}
