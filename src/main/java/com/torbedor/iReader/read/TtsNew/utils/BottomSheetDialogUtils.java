/*
 * Shows one bottom-anchored dialog at a time through a shared instance. Each show first dismisses
 * the current dialog, wraps the given view in a white vertical container, optionally adds a close
 * row, and opens a full-width dialog pinned to the screen bottom. The dialog field tracks the one
 * on screen, and the dismiss callback clears it only if it still points at its own dialog. A show
 * listener queued with buildOnShowListener is taken by the next show call that gets past its null
 * checks and is attached to that dialog alone.
 */
package com.torbedor.iReader.read.TtsNew.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.cihuai.R;

/**
 * 从底部弹出的对话框，同一时间只有一个
 */
public class BottomSheetDialogUtils {

    public interface OnDismissListener {
        void onDismiss();
    }

    public interface OnShowListener {
        void onShow();
    }

    private static final BottomSheetDialogUtils INSTANCE = new BottomSheetDialogUtils();

    private Dialog dialog;
    /**
     * Queued by buildOnShowListener and cleared by the next show that gets past its null checks,
     * so each queued listener applies to one dialog.
     */
    private OnShowListener pendingShowListener;

    public static BottomSheetDialogUtils instance() {
        return INSTANCE;
    }

    /**
     * 下一次弹出时回调一次
     */
    public BottomSheetDialogUtils buildOnShowListener(OnShowListener listener) {
        pendingShowListener = listener;
        return this;
    }

    public boolean isBottomDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismissDialog() {
        if (dialog != null) {
            // The field is cleared before dismissing, so this dialog's dismiss callback sees
            // dialog != created and leaves the field alone, while the caller's OnDismissListener
            // still runs.
            Dialog current = dialog;
            dialog = null;
            if (current.isShowing()) {
                current.dismiss();
            }
        }
    }

    public void showBottomDialog(View content, Context context, final OnDismissListener listener) {
        show(content, context, listener, false);
    }

    /**
     * 内容下面带一个“关闭”按钮
     */
    public void showBottomDialogWithClose(View content, Context context) {
        show(content, context, null, true);
    }

    private void show(View content, Context context, final OnDismissListener listener, boolean withClose) {
        if (content == null || context == null) {
            return;
        }
        // Ensures that no more than one dialog from this helper is open before the new one is
        // built.
        dismissDialog();
        // A view that still has a parent cannot be added to another one, so content reused from an
        // earlier dialog is detached first.
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (withClose) {
            TextView close = new TextView(context);
            close.setText("关闭");
            close.setGravity(Gravity.CENTER);
            int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
            close.setPadding(0, pad, 0, pad);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                }
            });
            root.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        final Dialog created = new Dialog(context);
        // Must come before setContentView, because Dialog rejects window features requested after
        // content is set.
        created.requestWindowFeature(Window.FEATURE_NO_TITLE);
        created.setContentView(root);
        created.setCanceledOnTouchOutside(true);
        Window window = created.getWindow();
        if (window != null) {
            // A transparent window background lets only the white root show, without the default
            // dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.Animation_ZYDialog_Bottom);
        }
        created.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // An older dialog may report its dismissal after a newer one has been stored; the
                // identity check keeps it from clearing the newer reference.
                if (dialog == created) {
                    dialog = null;
                }
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        // Taken and cleared here so that a later show cannot reuse it.
        final OnShowListener showListener = pendingShowListener;
        pendingShowListener = null;
        if (showListener != null) {
            created.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    showListener.onShow();
                }
            });
        }
        // Stored before show so that isBottomDialogShowing and dismissDialog see it at once.
        dialog = created;
        created.show();
    }
}
